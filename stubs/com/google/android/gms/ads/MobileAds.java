package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Stand-in for AdMob's MobileAds: keeps the request configuration and the app's ad volume. The ad
 * inspector opens only on a test device (the MD5 of its ANDROID_ID among the test device ids);
 * with no screen to show, it closes at once.
 */
public class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
    private static float appVolume = 1;
    private static boolean appMuted = false;

    public interface OnAdInspectorClosedListener {
        void onAdInspectorClosed(AdInspectorError error);
    }

    /**
     * Nothing to start: the stand-in serves its ads itself.
     */
    public static void initialize(Context context) {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }

    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String deviceId;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(androidId).getBytes());
            deviceId = String.format("%032X", new BigInteger(1, digest));
        } catch (Exception ex) {
            deviceId = "";
        }
        AdInspectorError error = requestConfiguration.testDeviceIds.contains(deviceId) ? null
                : new AdInspectorError(2, "Ad inspector cannot be opened because the device is not in test mode.");
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdInspectorClosed(error));
    }
}
