/*
 * Turns a broadcast whose action is the package name plus .NOTIFICATION into a posted
 * notification. The intent carries a message and an app name, and optionally an id and a sound
 * asset path. A missing message or app name drops the broadcast. Tapping the notification reopens
 * the activity named after appName. A given sound plays once from the app assets through a
 * MediaPlayer that is released when playback completes or fails.
 */
package com.zenvira.library;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaPlayer;

import androidx.core.app.NotificationCompat;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) return;

        // The action must match the package name plus .NOTIFICATION, ignoring case. Any other
        // action is ignored.
        if (action.equalsIgnoreCase(context.getPackageName() + ".NOTIFICATION")) {
            Logger.debug("NotificationReceiver", "Received intent for NOTIFICATION");

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager == null) {
                Logger.error("NotificationReceiver", "Failed to find notification manager");
                return;
            }

            // A missing id defaults to 1 and 0 is mapped to 1, so posts without a distinct id
            // replace each other.
            int notificationId = intent.getIntExtra("notificationID", 1);
            if (notificationId == 0) notificationId = 1;

            String message = intent.getStringExtra("message");
            String soundAsset = intent.getStringExtra("sound");
            String appName = intent.getStringExtra("appName");

            if (message == null) {
                Logger.error("NotificationReceiver", "Failed to find message for notification");
                return;
            }

            if (appName == null) {
                Logger.error("NotificationReceiver", "Failed to find app name for notification");
                return;
            }

            // Build a user friendly message, using the correct icon from the app resources
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(appName);
            builder.setContentText(message);
            builder.setAutoCancel(true);

            Resources res = context.getResources();
            String pkgName = context.getPackageName();
            // ic_notification is preferred, then icon. If neither exists, no small icon is set.
            int iconId = res.getIdentifier("ic_notification", "drawable", pkgName);
            if (iconId == 0) {
                iconId = res.getIdentifier("icon", "drawable", pkgName);
            }
            if (iconId != 0) {
                builder.setSmallIcon(iconId);
            }

            // Package the intent for re-launching the game when the user opens the notification
            Intent newIntent = new Intent();
            // appName doubles as the activity class name. Example: package
            // "com.zenvira.cardcounter.free" with appName "CardCounter" launches
            // com.zenvira.cardcounter.free.CardCounter.
            newIntent.setClassName(context.getPackageName(), context.getPackageName() + "." + appName);
            // CLEAR_TOP with SINGLE_TOP brings an existing instance forward instead of stacking a
            // new one. NEW_TASK is needed because the activity is started from outside an
            // activity.
            newIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Request code 0 is reused on every post, and FLAG_UPDATE_CURRENT updates the extras
            // of an existing matching pending intent.
            builder.setContentIntent(PendingIntentFactory.create(context, 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            manager.notify(notificationId, builder.build());

            // Play the notification sound if specified
            if (soundAsset != null && soundAsset.length() > 0) {
                final MediaPlayer player = new MediaPlayer();
                // The descriptor is closed when the try block ends, after prepare has used its
                // offset and length. The player is released in the completion listener, or at once
                // if any step throws.
                try (AssetFileDescriptor descriptor = context.getAssets().openFd(soundAsset)) {
                    player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                    player.setLooping(false);
                    player.prepare();
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            player.release();
                        }
                    });
                    player.start();
                } catch(Exception ex) {
                    player.release();
                    Logger.error("NotificationReceiver", "Failed to play notification sound: " + ex.getMessage());
                    return;
                }
            }
        }
    }

}
