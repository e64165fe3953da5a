package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's AdInspectorError: why the ad inspector could not open.
 */
public class AdInspectorError extends AdError {
    public AdInspectorError(int code, String message) {
        super(code, message);
    }
}
