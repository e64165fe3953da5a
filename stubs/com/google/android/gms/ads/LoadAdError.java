package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's LoadAdError: the error a failed load answers with.
 */
public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
