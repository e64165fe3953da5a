package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;

/**
 * Stand-in for AppLovin MAX's MaxInterstitialAd, served as AppLovin's own network. A load with an
 * ad unit id makes it ready, an empty id answers onAdLoadFailed. Showing uses up the ad and reports
 * displayed, then hidden, as nothing is there to close.
 */
public class MaxInterstitialAd {
    private final String adUnitId;
    private final Activity activity;
    private MaxAdListener listener;
    private MaxAd ad;

    public MaxInterstitialAd(String adUnitId, AppLovinSdk sdk, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onAdLoadFailed(adUnitId, new MaxError("Invalid ad unit id."));
                return;
            }
            Configuration config = activity.getResources().getConfiguration();
            ad = new MaxAd("AppLovin", new AppLovinSdkUtils.Size(config.screenWidthDp, config.screenHeightDp));
            listener.onAdLoaded(ad);
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    public void showAd() {
        MaxAd shown = ad;
        ad = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null && shown != null) {
                listener.onAdDisplayed(shown);
                listener.onAdHidden(shown);
            }
        });
    }

    public void destroy() {
        listener = null;
        ad = null;
    }
}
