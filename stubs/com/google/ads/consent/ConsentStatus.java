package com.google.ads.consent;

/**
 * Stand-in for the Google consent SDK's ConsentStatus: personalised ads or not.
 */
public enum ConsentStatus {
    NON_PERSONALIZED,
    PERSONALIZED
}
