/*
 * Adapts the ServiceBase platform layer to Google services: Analytics hits, Firebase remote
 * config, the GPlusHelper bridge and an AppControl status check. The extras map set through
 * setExtras decides which parts are active, through keys such as "gplus", "firebase", "ads",
 * "store", "gameMatchProtocol" and the photo-size keys. uploadData creates AppControl once. From
 * then on, isSupported is true when its status is 561, and onResume then opens the store and
 * finishes the activity. onPause asks AppControl for its status asynchronously and repeats that
 * check on the UI thread. Analytics calls return early until initAnalytics has built the tracker.
 */
package app.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zenvira.library.GameServices;
import com.zenvira.library.Logger;

import java.util.Map;

public class GooglePlatformHelper extends ServiceBase
{
    /**
     * Null until uploadData runs; onPause, onStop and isSupported take their fallback path while
     * it is null.
     */
    private AppControl appControl = null;
    private String analyticsId = "";
    /**
     * Sent as the transaction affiliation in trackPurchase; the "store" extra can replace it in
     * initAnalytics.
     */
    private String storeName = "iap";

    /**
     * Null until initAnalytics, and trackEvent, trackPurchase, sendMetric and sendView return
     * early while it is null.
     */
    private Tracker tracker;

    /**
     * Reuses the status check in onResume, so the disabled-app redirect lives in one place.
     */
    private void checkAppDisabled(Activity activity)
    {
        onResume(activity);
    }

    private void checkDisabledOnUiThread(final Activity activity, int type)
    {
        final GooglePlatformHelper self = this;
        // The status callback may arrive off the UI thread, so the check is posted to the
        // activity's UI thread, where opening the store and finishing the activity happen.
        activity.runOnUiThread(() -> self.checkAppDisabled(activity));
    }

    private static void onRemoteConfigOpened(ServiceBase.Callback callback, boolean success)
    {
        // Logged whether or not the container opened; the callback runs in both cases.
        Logger.info("GooglePlatformHelper", "Firebase - Remote Config container opened: " + success);
        if (callback != null)
        {
            callback.onComplete();
        }
    }

    @Override
    public void onResume(Activity activity)
    {
        // With AppControl configured this is true for status 561, which opens the store and closes
        // the activity. Without AppControl the answer comes from ServiceBase.
        if (isSupported())
        {
            Logger.info("GooglePlatformHelper", "App has been disabled. Redirecting to play store...");
            this.appControl.openStore(activity);
            activity.finish();
        }
    }

    @Override
    public void onPause(Activity activity)
    {
        if (this.appControl == null)
        {
            return;
        }

        final GooglePlatformHelper self = this;
        // The status arrives asynchronously; the redirect decision is made again on the UI thread
        // with the status current at that time.
        this.appControl.checkStatus(status -> self.checkDisabledOnUiThread(activity, status));
    }

    @Override
    public String getContainerString(Context context, String key)
    {
        // Without the "firebase" key this always returns the empty string, and remote config is
        // not touched.
        if (extras.containsKey("firebase"))
        {
            return RemoteConfig.getInstance(context).getString(key, "");
        }

        return "";
    }

    @Override
    public void setExtras(Activity activity, Map<String, String> extras)
    {
        super.setExtras(activity, extras);

        if (this.extras.containsKey("gplus"))
        {
            // The client id is taken from the "appStoreUrl" extra, and it is set before setup so
            // setup sees it.
            GPlusHelper.clientId = this.extras.get("appStoreUrl");
            GPlusHelper.getInstance().setup(activity);
        }
    }

    /**
     * Builds the tracker from the given id. The "ads" key switches on advertising-id collection,
     * and the "store" key replaces the default store name "iap".
     */
    @Override
    public void initAnalytics(Context context, String id)
    {
        super.initAnalytics(context, id);
        Logger.info("GooglePlatformHelper", "Java::initAnalytics - id:" + id);

        this.analyticsId = id;
        this.tracker = GoogleAnalytics.getInstance(context).newTracker(this.analyticsId);
        if (this.extras.containsKey("ads"))
        {
            this.tracker.enableAdvertisingIdCollection(true);
        }

        if (this.extras.containsKey("store"))
        {
            this.storeName = this.extras.get("store");
        }

        //Attach our exception handler
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionReporter(this.tracker, defaultHandler, context));
    }

    @Override
    public void initFirebase(Context context, final ServiceBase.Callback callback)
    {
        // Requires a non-null "firebase" value. Without one, the callback is never called.
        if (this.extras != null && this.extras.get("firebase") != null)
        {
            // Messaging is switched on only when the "firebaseMessaging" key is present.
            FirebaseUtils.initialize(context, this.extras.containsKey("firebaseMessaging"), false);

            RemoteConfig remoteConfig = RemoteConfig.getInstance(context);
            remoteConfig.setDebugEnabled(false);
            remoteConfig.open((success) -> onRemoteConfigOpened(callback, success));
        }
    }

    @Override
    public void attachListener(Activity activity, GameServices services)
    {
        super.attachListener(activity, services);

        if (this.extras.containsKey("gameMatchProtocol"))
        {
            // The value is parsed as an int, so a non-numeric value throws NumberFormatException
            // here.
            GPlusHelper.setCollectionType(Integer.parseInt(this.extras.get("gameMatchProtocol")));
        }

        // The bridge is added whatever the extras say.
        services.addService(new GPlusBridge());
    }

    @Override
    public void uploadData(Context context, String serialNumber, byte[] data)
    {
        // Only the first call configures AppControl; later calls with other data are ignored.
        if (this.appControl == null)
        {
            AppControl.configure(serialNumber, data);
            this.appControl = AppControl.getInstance(context);
            this.appControl.setEnabled(true);
            this.appControl.setDebugEnabled(false);
        }
    }

    @Override
    public void initPhotoSizes()
    {
        super.initPhotoSizes();

        int photoSize;

        // "small" is checked first, so extras with both "small" and "tablet" give a cache of 32
        // and a photo size of 256. With none of these keys the sizes are 64 and 512.
        if (this.extras.containsKey("small"))
        {
            GPlusHelper.photoCacheSize = 32;
            photoSize = 256;
        }
        else if(this.extras.containsKey("tablet") || this.extras.containsKey("large"))
        {
            GPlusHelper.photoCacheSize = 128;
            photoSize = 1024;
        }
        else
        {
            GPlusHelper.photoCacheSize = 64;
            photoSize = 512;
        }

        GPlusHelper.photoSize = photoSize;
    }

    @Override
    public boolean isSupported()
    {
        if (this.appControl == null)
        {
            return super.isSupported();
        }

        //Status 561 marks the app as disabled.
        return this.appControl.getStatus() == 561;
    }

    @Override
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (this.extras.containsKey("gplus"))
        {
            // GPlusHelper gets the first look at every result; only results it does not take reach
            // ServiceBase.
            if (GPlusHelper.getInstance().handleActivityResult(requestCode, resultCode, data))
            {
                Logger.info("GooglePlatformHelper", "Activity result handled by GPlusHelper.");
                return true;
            }
        }

        return super.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onStart(Activity activity)
    {
        super.onStart(activity);

        if (this.extras.containsKey("gplus"))
        {
            GPlusHelper.getInstance().resume(activity);
        }
    }

    @Override
    public void onStop(Activity activity)
    {
        super.onStop(activity);

        if (this.extras.containsKey("gplus"))
        {
            GPlusHelper.getInstance().resume(activity);
        }

        // With AppControl configured, stopping also starts the asynchronous status check, the same
        // as onPause.
        if (this.appControl != null)
        {
            onPause(activity);
        }
    }

    @Override
    public void onRestart(Activity activity)
    {
        super.onRestart(activity);

        if (this.extras.containsKey("gplus"))
        {
            GPlusHelper.getInstance().pause();
        }
    }

    @Override
    public void trackEvent(Context context, String category, String action, String label, long value)
    {
        super.trackEvent(context, category, action, label, value);

        // ServiceBase still receives the event before this check.
        if (context == null || this.tracker == null)
        {
            return;
        }

        Logger.info("GooglePlatformHelper", "Java::sendEvent - category=" + category + " action=" + action + " label=" + label + " value=" + value);
        Map<String, String> params = new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build();
        this.tracker.send(params);
    }

    @Override
    public void trackPurchase(Context context, String id, String trackingId, String category, String itemName, double price)
    {
        super.trackPurchase(context, id, trackingId, category, itemName, price);

        if (this.tracker == null)
        {
            return;
        }

        Logger.info("GooglePlatformHelper",
                "Java::sendMarketPurchase - id=" + id + " sku=" + trackingId + " name=" + itemName + " category=" + category + " price=" + price);

        // Example: a price of 0.99 gives a transaction with revenue 0.99 and an item with price
        // 0.99 and quantity 1. Tax and shipping are zero, and the currency code is the empty
        // string in both hits.
        Map<String, String> txMap = new HitBuilders.TransactionBuilder().setTransactionId(id).setAffiliation(this.storeName).setRevenue(price).setTax(0.0).setShipping(0.0).setCurrencyCode("").build();
        Map<String, String> itemMap = new HitBuilders.ItemBuilder().setTransactionId(id).setName(itemName).setSku(trackingId).setCategory(category).setPrice(price).setQuantity(1L).setCurrencyCode("").build();

        // The transaction hit is sent before its item hit, which shares the same transaction id.
        tracker.send(txMap);
        tracker.send(itemMap);
    }

    @Override
    public void sendMetric(Context context, int key, String value)
    {
        super.sendMetric(context, key, value);

        if (context == null || this.tracker == null)
        {
            return;
        }

        Logger.warn("GooglePlatformHelper", "sendMetric - custom metric sending not yet implemented.");
    }

    @Override
    public void sendView(Context context, String screenName)
    {
        if (context == null || this.tracker == null)
        {
            return;
        }

        Logger.info("GooglePlatformHelper", "Java::sendView - " + screenName);

        // The screen name stays set on the tracker, so later hits from this tracker also carry it.
        this.tracker.setScreenName(screenName);
        this.tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
