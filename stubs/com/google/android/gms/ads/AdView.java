package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for AdMob's AdView: a banner view. A load with an ad unit id answers onAdLoaded, an
 * empty id a LoadAdError; a destroyed view answers nothing. It has no refresh to pause.
 */
public class AdView extends View {
    private AdSize adSize;
    private String adUnitId = "";
    private AdListener listener;
    private ResponseInfo responseInfo;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (adUnitId == null || adUnitId.isEmpty() || adSize == null) {
                listener.onAdFailedToLoad(new LoadAdError(1, "Invalid request: ad unit id or ad size missing."));
                return;
            }
            responseInfo = new ResponseInfo(getClass().getName());
            listener.onAdLoaded();
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        listener = null;
        responseInfo = null;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }
}
