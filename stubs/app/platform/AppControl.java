package app.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the licence and app-control service's client, a service that can't be had here.
 * The licence check stays in force: every check is refused with status 561 (app disabled), answered
 * on the main looper. openStore opens this app's store page.
 */
public class AppControl
{
    public interface StatusCallback
    {
        void onStatus(int status);
    }

    private static final int REFUSED = 561;
    private static AppControl instance;
    private static String apiKey = "";
    private boolean enabled = false;
    private boolean debug = false;

    public static void configure(String key, byte[] salt)
    {
        apiKey = key;
    }

    public static synchronized AppControl getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new AppControl();
        }
        return instance;
    }

    public void setEnabled(boolean value)
    {
        enabled = value;
    }

    public void setDebugEnabled(boolean value)
    {
        debug = value;
    }

    /**
     * Only an enabled client checks. Either way getStatus stays refused.
     */
    public void checkStatus(final StatusCallback callback)
    {
        if (!enabled)
        {
            return;
        }
        if (debug)
        {
            Log.d("AppControl", "Licence check for key " + apiKey + ": refused");
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onStatus(REFUSED));
    }

    public int getStatus()
    {
        return REFUSED;
    }

    public void openStore(Activity activity)
    {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
