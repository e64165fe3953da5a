/*
 * The SDK key and context are ignored and each getInstance call builds a new instance with its own
 * configuration, unlike AppLovin, which hands back one shared instance per SDK key.
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenvira.library.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for AppLovin's AppLovinSdk. Initialization answers, on the main looper, a configuration
 * whose consent dialog applies when the device's country is in the EEA or the UK. The mediation
 * debugger, with no screen here, logs the SDK's state.
 */
public class AppLovinSdk {
    private static final List<String> CONSENT_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY",
            "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL",
            "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB");

    private final AppLovinSdkSettings settings;
    private String mediationProvider = "";
    private AppLovinSdkConfiguration configuration;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk(AppLovinSdkSettings settings) {
        this.settings = settings;
    }

    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        return new AppLovinSdk(settings);
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public void initializeSdk(SdkInitializationListener listener) {
        boolean applies = CONSENT_COUNTRIES.contains(Locale.getDefault().getCountry());
        configuration = new AppLovinSdkConfiguration(applies
                ? AppLovinSdkConfiguration.ConsentDialogState.APPLIES
                : AppLovinSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY);
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(configuration));
    }

    public void showMediationDebugger() {
        Logger.info("AppLovinSdk", "Mediation debugger: provider=" + mediationProvider + " muted="
                + settings.muted + " configuration=" + configuration);
    }
}
