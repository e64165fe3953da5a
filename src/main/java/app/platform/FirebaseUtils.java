/*
 * Turns on Firebase Cloud Messaging auto-init and Analytics collection, then optionally subscribes
 * the device to broadcast topics through subscribeTopic. Both methods catch and log exceptions
 * rather than propagating them, so startup continues when Firebase fails.
 */
package app.platform;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zenvira.library.Logger;

public class FirebaseUtils
{

    public static void initialize(Context context, boolean autoSubscribe, boolean isDebug)
    {
        try
        {
            Logger.info("FirebaseUtils", "Initializing firebase with debug: " + isDebug);
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
            FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(true);

            // Topics are joined only on request: "all" and "android" always, and "dev" only when
            // isDebug is also true, so a release build joins two topics.
            if (autoSubscribe)
            {
                FirebaseUtils.subscribeTopic(context, "all");
                FirebaseUtils.subscribeTopic(context, "android");

                if (isDebug)
                {
                    FirebaseUtils.subscribeTopic(context, "dev");
                }
            }
        }
        catch (Exception ex)
        {
            Logger.error("FirebaseUtils", "Failed to initialize Firebase: " + ex.getMessage());
        }
    }

    public static void subscribeTopic(Context context, String topic)
    {
        try
        {
            // A null context or a null or empty topic is skipped without a log. subscribeToTopic
            // returns a Task whose result is never observed, so only synchronously thrown
            // exceptions reach the catch.
            if (context != null && topic != null && topic.length() != 0)
            {
                FirebaseMessaging.getInstance().subscribeToTopic(topic);
                Logger.info("FirebaseUtils", "Firebase subscribed to topic: " + topic);
            }
        }
        catch (Exception e)
        {
            Logger.error("FirebaseUtils", "Firebase failed to subscribe to topic: " + topic);
        }
    }
}
