package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for AppLovin MAX's MaxAdView: a banner view, served as AppLovin's own network. A load
 * with an ad unit id answers onAdLoaded (adaptive size when "adaptive_banner" is "true"), an empty
 * id onAdLoadFailed; a destroyed view answers nothing. It never refreshes on its own, so there is
 * no refresh to stop or start.
 */
public class MaxAdView extends View {
    private final String adUnitId;
    private final MaxAdFormat adFormat;
    private final Map<String, String> extraParameters = new HashMap<>();
    private MaxAdRequestListener requestListener;
    private MaxAdViewAdListener listener;

    public interface MaxAdRequestListener {
        void onAdRequestStarted(String adUnitId);
    }

    public MaxAdView(String adUnitId, MaxAdFormat adFormat, AppLovinSdk sdk, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void setRequestListener(MaxAdRequestListener requestListener) {
        this.requestListener = requestListener;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (requestListener != null) {
            requestListener.onAdRequestStarted(adUnitId);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onAdLoadFailed(adUnitId, new MaxError("Invalid ad unit id."));
                return;
            }
            boolean adaptive = "true".equals(extraParameters.get("adaptive_banner"));
            listener.onAdLoaded(new MaxAd("AppLovin", adaptive ? adFormat.getAdaptiveSize(getContext()) : adFormat.getSize()));
        });
    }

    public void startAutoRefresh() {
    }

    public void stopAutoRefresh() {
    }

    public void destroy() {
        listener = null;
    }
}
