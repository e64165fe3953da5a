/*
 * Only two consent states exist here, unlike AppLovin's, which also has UNKNOWN.
 */
package com.applovin.sdk;

/**
 * Stand-in for AppLovin's AppLovinSdkConfiguration: whether a consent dialog applies.
 */
public class AppLovinSdkConfiguration {
    public enum ConsentDialogState {
        APPLIES,
        DOES_NOT_APPLY
    }

    private final ConsentDialogState consentDialogState;

    AppLovinSdkConfiguration(ConsentDialogState consentDialogState) {
        this.consentDialogState = consentDialogState;
    }

    public ConsentDialogState getConsentDialogState() {
        return consentDialogState;
    }

    @Override
    public String toString() {
        return "consentDialogState=" + consentDialogState;
    }
}
