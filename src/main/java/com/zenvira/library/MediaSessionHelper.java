/*
 * Owns one MediaSession, active from construction, that handles media buttons and transport
 * controls; on Android O and later it also creates the low-importance channel its notification
 * uses. setCallback turns session events into MediaSessionCallback calls. updateMetadata and
 * setPlaybackState store the metadata and playing flag that buildNotification reads later, so the
 * notification shows whatever they last set. The notification's buttons are broadcasts aimed at
 * the receiver stored when it is built.
 */
package com.zenvira.library;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.view.KeyEvent;

/**
 * The game's media session: its metadata and playing state, the transport controls forwarded to
 * a MediaSessionCallback, and the media notification built from them.
 */
public class MediaSessionHelper {
    private static final String CHANNEL_ID = "media";

    /**
     * The adapter from setCallback maps skip to next and skip to previous onto onNext and
     * onPrevious, and fast forward and rewind onto onSeekForward and onSeekBackward.
     */
    public interface MediaSessionCallback {
        void onPlay();

        void onPause();

        void onStop();

        void onNext();

        void onPrevious();

        void onTogglePlay();

        void onSeekForward();

        void onSeekBackward();
    }

    private final Context context;
    private final MediaSession session;
    /**
     * Kept so mediaButton can address the notification's button intents; null until
     * setMediaButtonReceiver runs.
     */
    private ComponentName receiver = null;
    /**
     * The last metadata given to the session; buildNotification returns null while this is still
     * null.
     */
    private MediaMetadata metadata = null;
    /**
     * Chooses the middle notification button: true shows Pause, false shows Play.
     */
    private boolean playing = false;

    public MediaSessionHelper(Context context) {
        this.context = context;
        session = new MediaSession(context, "MediaSessionHelper");
        // Lets the session take both hardware media buttons and commands from media controllers.
        session.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // Active from the start, so media buttons are routed here without a separate activation
        // call.
        session.setActive(true);
        // Notification channels exist only from API 26, so older versions skip this step and build
        // the notification without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Low importance shows the media notification without playing a sound.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Media", NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * Media buttons pressed while no session is active reach this receiver; the notification's
     * buttons are sent to it too.
     */
    public void setMediaButtonReceiver(ComponentName receiver) {
        this.receiver = receiver;
        // From API 31 the session takes the receiver component directly; older versions need a
        // PendingIntent that wraps a media-button broadcast to that component.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            session.setMediaButtonBroadcastReceiver(receiver);
        } else {
            // Mutable, as the system fills in the key event when it sends this intent.
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(receiver);
            session.setMediaButtonReceiver(PendingIntent.getBroadcast(context, 0, intent, 0));
        }
    }

    /**
     * Toggling arrives as onPlay or onPause, chosen by the playing state. Null detaches the
     * callback.
     */
    public void setCallback(final MediaSessionCallback callback) {
        // A null callback clears the session's callback. Otherwise an anonymous adapter forwards
        // each session event to the matching MediaSessionCallback method.
        session.setCallback(callback == null ? null : new MediaSession.Callback() {
            @Override
            public void onPlay() {
                callback.onPlay();
            }

            @Override
            public void onPause() {
                callback.onPause();
            }

            @Override
            public void onStop() {
                callback.onStop();
            }

            @Override
            public void onSkipToNext() {
                callback.onNext();
            }

            @Override
            public void onSkipToPrevious() {
                callback.onPrevious();
            }

            @Override
            public void onFastForward() {
                callback.onSeekForward();
            }

            @Override
            public void onRewind() {
                callback.onSeekBackward();
            }
        });
    }

    /**
     * Builds a fresh MediaMetadata on each call, so every field is replaced together. The smaller
     * art string is stored as the display icon URI and the larger one as the album art URI.
     */
    public void updateMetadata(String title, String artist, String albumArt, String albumArtLarge) {
        metadata = new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, title)
                .putString(MediaMetadata.METADATA_KEY_ARTIST, artist)
                .putString(MediaMetadata.METADATA_KEY_DISPLAY_ICON_URI, albumArt)
                .putString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI, albumArtLarge)
                .build();
        session.setMetadata(metadata);
    }

    /**
     * 1 is playing, anything else paused.
     */
    public void setPlaybackState(int state) {
        // Example: setPlaybackState(1) reports STATE_PLAYING and puts a Pause button in the next
        // notification, while 0 or 2 report STATE_PAUSED and put a Play button there.
        playing = state == 1;
        // Every transport action is offered whatever the state, and the position is reported as
        // unknown at normal speed 1.0.
        session.setPlaybackState(new PlaybackState.Builder()
                .setActions(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY_PAUSE
                        | PlaybackState.ACTION_STOP | PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_SKIP_TO_PREVIOUS
                        | PlaybackState.ACTION_FAST_FORWARD | PlaybackState.ACTION_REWIND)
                .setState(playing ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED,
                        PlaybackState.PLAYBACK_POSITION_UNKNOWN, 1.0f)
                .build());
    }

    public void release() {
        // After release the session no longer receives media buttons or controller commands.
        session.release();
    }

    /**
     * The notification for the current track: title, artist, and previous, play or pause, next
     * buttons; a tap opens the activity className names in this package. Null while no title or
     * artist is set.
     */
    public Notification buildNotification(String className) {
        if (metadata == null) {
            return null;
        }
        String title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
        String artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
        // Empty strings count as no track. For example, an empty title with an empty artist gives
        // null, while an empty title with an artist still builds a notification.
        if (title.length() == 0 && artist.length() == 0) {
            return null;
        }

        Intent open = new Intent();
        // className is relative to the package: with package p and className Game the target is
        // p.Game.
        open.setClassName(context.getPackageName(), context.getPackageName() + "." + className);
        // SINGLE_TOP with CLEAR_TOP brings an existing instance of the activity to the front
        // instead of stacking a new one; NEW_TASK allows the start from a context that is not an
        // activity.
        open.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The channel-aware builder needs API 26 and uses the channel made in the constructor;
        // older versions use the plain builder.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        // The content intent always uses request code 0, so each rebuild updates the same pending
        // intent. Indexes 0, 1 and 2 are the three actions in the order added, so the compact view
        // shows previous, play or pause, and next.
        builder.setContentTitle(title)
                .setContentText(artist)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setContentIntent(PendingIntentFactory.create(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT))
                .addAction(android.R.drawable.ic_media_previous, "Previous", mediaButton(KeyEvent.KEYCODE_MEDIA_PREVIOUS))
                .addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        playing ? "Pause" : "Play",
                        mediaButton(playing ? KeyEvent.KEYCODE_MEDIA_PAUSE : KeyEvent.KEYCODE_MEDIA_PLAY))
                .addAction(android.R.drawable.ic_media_next, "Next", mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT))
                .setStyle(new Notification.MediaStyle()
                        .setMediaSession(session.getSessionToken())
                        .setShowActionsInCompactView(0, 1, 2));
        return builder.build();
    }

    /**
     * A press of the key, sent to the media button receiver; the key code keeps each button's
     * intent apart.
     */
    private PendingIntent mediaButton(int keyCode) {
        // Naming the receiver component makes the broadcast go only to it.
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(receiver);
        // Only a key-up event is sent, in EXTRA_KEY_EVENT, where media-button receivers read the
        // key.
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // FLAG_UPDATE_CURRENT refreshes the extras of the pending intent kept for that key code.
        // The package restriction is left off because the component already addresses the intent.
        return PendingIntentFactory.getBroadcast(context, keyCode, intent, PendingIntent.FLAG_UPDATE_CURRENT, false);
    }
}
