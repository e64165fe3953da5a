package com.applovin.mediation;

/**
 * Stand-in for AppLovin MAX's MaxAdListener: the events of an ad's load and display.
 */
public interface MaxAdListener {
    void onAdLoaded(MaxAd ad);

    void onAdLoadFailed(String adUnitId, MaxError error);

    void onAdDisplayed(MaxAd ad);

    void onAdDisplayFailed(MaxAd ad, MaxError error);

    void onAdClicked(MaxAd ad);

    void onAdHidden(MaxAd ad);
}
