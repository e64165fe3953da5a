/*
 * Holds the state an ad adapter works with. attach stores a context, an ad container and a
 * parameter map, and subclasses read these back through the protected getters. The getters return
 * null until attach has run.
 */
package com.zenvira.ads;

import android.content.Context;
import android.view.ViewGroup;

import java.util.Map;

public class AdMediation {
    protected Context getContext() {
        return context;
    }

    protected ViewGroup getAdContainer() {
        return adContainer;
    }

    protected Map<String, String> getParams() {
        return params;
    }

    private Context context;
    private ViewGroup adContainer;
    private Map<String, String> params;

    public float getAdHeight() {
        throw null;
    }

    public String getBannerName() { throw null; }

    public String getInterstitialName() { throw null; }

    /**
     * The fields are assigned before each check, in the order context, params, container. So when
     * an argument is null, IllegalArgumentException is thrown after the earlier arguments are
     * already stored. When all three are present it returns true.
     */
    public boolean attach(Context context, ViewGroup adContainer, Map<String, String> params) {
        this.context = context;
        if (this.context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }
        this.params = params;
        if (this.params == null) {
            throw new IllegalArgumentException("Params must not be null.");
        }
        this.adContainer = adContainer;
        if (this.adContainer == null) {
            throw new IllegalArgumentException("Ad Container must not be null.");
        }
        return true;
    }

    public boolean isAdPaused() {
        throw null;
    }

    public boolean hasAdInterstitial()
    {
        throw null;
    }

    public void loadAdInterstitial()
    {
        throw null;
    }

    /**
     * Does nothing here. The activity still calls it when it drops an adapter.
     */
    public void destroy()
    {
    }

    public void hideAdBanner()
    {
        throw null;
    }

    public void setAdPaused(boolean paused)
    {
        throw null;
    }

    public void showAdBanner() {
        throw null;
    }

    public void showConsentFormIfNeeded(boolean force) {
        throw null;
    }

    public void showMediationInfo()
    {
        throw null;
    }

    public boolean showAdInterstitial()
    {
        throw null;
    }
}
