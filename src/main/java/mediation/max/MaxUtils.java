/*
 * Holds one AppLovin SDK instance and an initialized flag in static fields shared by all callers.
 * initSdk starts SDK initialization. When that completes, onSdkInitialized either marks the SDK
 * ready and runs the callback, or first shows the consent dialog on app launch and finishes in
 * handleConsent once the answer is applied. isInitialized stays false until one of those paths
 * sets the flag, so adapters hold back ad work until then.
 */
package mediation.max;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.admob.AdmobUtils;
import app.prefs.AppPrefs;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.zenvira.ads.ConsentUtils;
import com.zenvira.library.CoreActivity;
import com.zenvira.library.Logger;

public class MaxUtils {

    private static AppLovinSdk sdk = null;
    private static boolean initialized = false;

    public interface InitCallback {
        void onDone();
    }

    /**
     * Each call made before the flag is set starts initializeSdk again with its own callback; only
     * once the flag is true does a call go straight to its callback.
     */
    public static void initSdk(@NonNull Context context, boolean appLaunch, @Nullable InitCallback callback) {
        // A repeat call invokes its callback at once.
        if (initialized) {
            Logger.info("MaxUtils", "MAX: Skipping AppLovinSdk init, already initialized.");
            if (callback != null) {
                callback.onDone();
            }
            return;
        }

        // Ensure SDK is initialized
        Logger.info("MaxUtils", "MAX: Initializing AppLovin sdk.");
        getSdk(context).initializeSdk(configuration -> {
            onSdkInitialized(context, appLaunch, callback, configuration);
        });
    }

    public static boolean isInitialized() {
        // Both are needed, because getSdk sets sdk lazily while initialized is set only after init
        // and any consent step.
        return sdk != null && initialized;
    }

    /**
     * Consent is applied before the flag and the callback, so pending ad work waits for the user's
     * answer.
     */
    private static void handleConsent(@NonNull Context context, @Nullable InitCallback callback, int code) {
        applyConsent(context, code);
        MaxUtils.initialized = true;
        if (callback != null) {
            callback.onDone();
        }
    }

    /**
     * Applies the consent dialog's answer to AppLovin's consent and AdMob's consent status.
     */
    static void applyConsent(@NonNull Context context, int code) {
        // 1 means the user agreed to personalized ads
        if (code == 1) {
            Logger.info("MaxUtils", "MAX: User agrees to personalized ads.");
            setConsent(context, true);
            AdmobUtils.updateConsentStatus(context, true);
        } else {
            Logger.info("MaxUtils", "MAX: User does not want personalized ads.");
            setConsent(context, false);
            AdmobUtils.updateConsentStatus(context, false);
        }
    }

    private static void onSdkInitialized(
            @NonNull Context context,
            boolean appLaunch,
            @Nullable InitCallback callback,
            @NonNull AppLovinSdkConfiguration configuration
    ) {
        Logger.info("MaxUtils", "MAX: Initialized with config: " + configuration);
        boolean consentShown = AppPrefs.getInstance(context).getBoolean("ads_max_consent_shown", false);

        AppLovinSdkConfiguration.ConsentDialogState consentState = configuration.getConsentDialogState();
        // The dialog appears only when GDPR applies, this is an app launch and the stored flag
        // reads false; this class reads that flag but never writes it.
        if (consentState == AppLovinSdkConfiguration.ConsentDialogState.APPLIES && appLaunch && !consentShown) {
            Logger.info("MaxUtils", "MAX: GDPR applies. Need consent dialog.");
            ConsentUtils.showConsentDialog(CoreActivity.getActivityContext(), (result) -> handleConsent(context, callback, result));
        } else if (consentState == AppLovinSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY) {
            Logger.info("MaxUtils", "MAX: GDPR does not apply.");
            MaxUtils.initialized = true;
            if (callback != null) {
                callback.onDone();
            }
        } else {
            Logger.info("MaxUtils", "MAX: GDPR state is unknown, already shown, or should be handled manually.");
            MaxUtils.initialized = true;
            if (callback != null) {
                callback.onDone();
            }
        }
    }

    /**
     * Exceptions are logged and not rethrown, so a failed update does not interrupt the consent
     * flow.
     */
    public static void setConsent(@NonNull Context context, boolean personalized) {
        try {
            Logger.debug("MaxUtils", "MAX: Updating consent status to: " + personalized);
            AppLovinPrivacySettings.setHasUserConsent(personalized, context);
        } catch (Exception ex) {
            Logger.error("MaxUtils", "Failed to update consent status: " + ex.getMessage());
        }
    }

    /**
     * Creates the instance once, muted and with the "max" mediation provider; later calls return
     * that same instance whatever context they pass.
     */
    @NonNull public static AppLovinSdk getSdk(@NonNull Context context) {
        if (sdk == null) {
            AppLovinSdkSettings settings = new AppLovinSdkSettings(context);
            settings.setMuted(true);
            sdk = AppLovinSdk.getInstance("YOUR_APPLOVIN_SDK_KEY", settings, context);
            sdk.setMediationProvider("max");
        }
        return sdk;
    }

    /**
     * Does nothing until getSdk has run.
     */
    public static void showDebugger() {
        if (sdk != null) {
            sdk.showMediationDebugger();
        }
    }
}
