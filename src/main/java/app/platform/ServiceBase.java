/*
 * Base for platform service plugins: it holds an extras map and declares lifecycle, analytics,
 * Firebase and upload hooks for subclasses to override. Most hooks do nothing and isSupported
 * reports false, so a plain instance is inert. The four hooks that throw must be overridden before
 * they are called.
 */
package app.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenvira.library.GameServices;

import java.util.HashMap;
import java.util.Map;

public class ServiceBase
{
    /**
     * Completion hook passed to initFirebase; the base class never invokes it.
     */
    public interface Callback
    {
        void onComplete();
    }

    protected Map<String, String> extras = new HashMap<>();

    /**
     * The map is kept by reference, not copied, so later changes by the caller are visible here.
     * null becomes an empty map so subclasses can read extras without null checks.
     */
    public void setExtras(Activity activity, Map<String, String> extras)
    {
        this.extras = extras;
        if (this.extras == null) {
            this.extras = new HashMap<>();
        }
    }

    public boolean isSupported()
    {
        return false;
    }

    public void onStart(Activity activity)
    {

    }

    public void onResume(Activity activity)
    {
        // throw null raises NullPointerException, so the base onResume, getContainerString, initFirebase
        // and uploadData fail when called unless overridden.
        throw null;
    }

    public void onPause(Activity activity)
    {

    }

    public void onRestart(Activity activity)
    {

    }

    public void onStop(Activity activity)
    {

    }

    public void initPhotoSizes()
    {

    }

    /**
     * false tells the caller that this service did not consume the activity result.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    public void attachListener(Activity activity, GameServices listener)
    {

    }

    public void sendView(Context context, String screenName)
    {

    }

    public String getContainerString(Context context, String key)
    {
        throw null;
    }

    public void initFirebase(final Context context, final Callback callback)
    {
        throw null;
    }

    public void initAnalytics(Context context, String id)
    {

    }

    public void trackEvent(Context context, String category, String action, String label, long value)
    {

    }

    public void trackPurchase(Context context, String product, String category, String action, String label, double value)
    {

    }

    public void sendMetric(Context context, int key, String value)
    {
        // Noop
    }

    public void uploadData(Context context, String name, byte[] data)
    {
        throw null;
    }
}
