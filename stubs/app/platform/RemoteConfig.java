package app.platform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the remote config service's client, a service that can't be had here. Its values
 * come from the system properties remoteconfig.KEY (-Dremoteconfig.ads_mediation=max), and open
 * answers on the main looper.
 */
public class RemoteConfig
{
    public interface OpenCallback
    {
        void onOpened(boolean success);
    }

    private static RemoteConfig instance;
    private boolean debug = false;

    public static synchronized RemoteConfig getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new RemoteConfig();
        }
        return instance;
    }

    public void setDebugEnabled(boolean value)
    {
        debug = value;
    }

    /**
     * The system properties are always there to read, so opening always succeeds.
     */
    public void open(final OpenCallback callback)
    {
        new Handler(Looper.getMainLooper()).post(() -> callback.onOpened(true));
    }

    public String getString(String key, String defaultValue)
    {
        String value = System.getProperty("remoteconfig." + key, defaultValue);
        if (debug)
        {
            Log.d("RemoteConfig", key + " = " + value);
        }
        return value;
    }
}
