/*
 * Sets up the AdMob SDK once per process, using static state. initialize checks the unit id and
 * skips the work once the static flag is set; otherwise it posts doInitialize to a Handler.
 * doInitialize initializes MobileAds, applies the test device configuration and mutes app audio,
 * then posts markInitialized to the main looper to set the flag and run the callback. Consent and
 * ad inspector helpers are separate entry points.
 */
package app.admob;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdInspectorError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.zenvira.library.Logger;
import com.zenvira.library.Utils;

import java.util.ArrayList;
import java.util.List;

public class AdmobUtils {
    /**
     * Set only by markInitialized, after the posted work runs, so two initialize calls before that
     * point both schedule initialization.
     */
    private static boolean initialized = false;

    public interface InitCallback {
        void onComplete();
    }

    /**
     * The callback runs on every path: missing id, already initialized, or after setup. Callers
     * can therefore rely on it to replay deferred work.
     */
    public static void initialize(final Context context, String adUnitId, final InitCallback callback) {
        if (adUnitId == null || adUnitId.length() == 0) {
            Logger.logWarning("AdmobUtils", "Init AdMob: Failed to init Admob. Please provide an ad unit id.");
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }

        if (isInitialized()) {
            Logger.logInfo("AdmobUtils", "Init AdMob: AdMob is already initialized.");
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }

        Logger.logInfo("AdmobUtils", "Init AdMob: Initializing AdMob with adUnit: " + adUnitId);
        // A Handler built without a Looper binds to the calling thread's looper, so initialize
        // must be called on a thread that has one.
        Handler handler = new Handler();
        handler.post(() -> doInitialize(context, callback));
    }

    public static boolean isInitialized() {
        return initialized;
    }

    private static void markInitialized(InitCallback callback) {
        // Set initialized states to true
        initialized = true;
        Logger.logInfo("AdmobUtils", "Init AdMob: AdMob initialization completed.");
        if (callback != null) {
            callback.onComplete();
        }
    }

    private static void doInitialize(final Context context, final InitCallback callback) {
        // Called without a completion listener, and markInitialized is posted right afterwards.
        // The flag therefore records that setup was started, not that adapters finished.
        MobileAds.initialize(context);

        List<String> testDeviceList = new ArrayList<>();
        testDeviceList.add("30D577488358993EBABD1E59BDEAC19A");
        testDeviceList.add("E7E1354F0B90CB309FD71D4D0FDB88F5");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceList).build();
        MobileAds.setRequestConfiguration(configuration);
        // Ad audio plays at zero volume and muted.
        MobileAds.setAppVolume(0f);
        MobileAds.setAppMuted(true);

        // Use a callback on ui thread
        new Handler(Looper.getMainLooper()).post(() -> markInitialized(callback));
    }

    /**
     * Shows an alert only when the inspector reports an error; a null error means it opened.
     */
    private static void showInspectorError(final Context context, final AdInspectorError error) {
        if (error != null) {
            Utils.showAlert(context, error.getMessage());
        }
    }

    /**
     * Maps the flag to PERSONALIZED or NON_PERSONALIZED; any failure is only logged.
     */
    public static void updateConsentStatus(Context context, boolean isConsent) {
        try {
            Logger.logInfo("AdmobUtils", "AdMob: Updating consent status to: " + isConsent);
            if (isConsent) {
                ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.PERSONALIZED);
            } else {
                ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
            }
        } catch (Exception ex) {
            Logger.logWarning("AdmobUtils", "Failed to update consent status: " + ex.getMessage());
        }
    }

    /**
     * Synchronous exceptions are logged; errors reported later arrive through the callback to
     * showInspectorError.
     */
    public static void openAdInspector(Context context) {
        try {
            MobileAds.openAdInspector(context, error -> showInspectorError(context, error));
        } catch (Exception ex) {
            Logger.logWarning("AdmobUtils", "Failed to show AdMob debugger: " + ex.getMessage());
        }
    }
}
