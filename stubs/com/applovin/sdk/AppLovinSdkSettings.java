package com.applovin.sdk;

import android.content.Context;

/**
 * Stand-in for AppLovin's AppLovinSdkSettings: whether ads play muted.
 */
public class AppLovinSdkSettings {
    boolean muted = false;

    public AppLovinSdkSettings(Context context) {
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
