/*
 * Runs each library job through CoreActivity's static calls on an app started by the shared base
 * class: logging, GPS distance, scheduled notifications, media controls, sharing, a picked music
 * folder and alert dialogs. The string passed to start lists the features a run turns on. Android
 * services are Robolectric shadows, which the checks drive directly (simulated fixes, fired
 * alarms, focus changes) and inspect afterwards. idle() is called before any assertion that
 * depends on posted work or callbacks. MusicFolder, a small provider defined here, serves a fixed
 * folder tree for the folder-picking job.
 */
package com.zenvira.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The library jobs, each through CoreActivity's static calls on a started app.
 */
public class LibraryJobsTest extends AppTestBase {

    /**
     * Looks only at entries under the given tag and needs the whole message to match exactly.
     */
    private boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) return true;
        }
        return false;
    }

    @Test
    public void loggingIsOnWithTheLogDefineAndOffWhenTurnedOff() {
        // start(null) begins with nothing turned on. Putting "log" into mParams and recreating the
        // activity lets the new instance pick it up, so logging is on for the first message.
        start(null);
        CoreActivity.mParams.put("log", "");
        controller.recreate();
        CoreActivity.d("LibraryJobsTest", "on");
        // Turning logging off through Logger takes effect at once, so the second message never
        // reaches the shadow log.
        Logger.setEnabled(CoreActivity.getActivityContext(), false);
        CoreActivity.d("LibraryJobsTest", "off");

        assertTrue(logged("LibraryJobsTest", "on"));
        assertFalse(logged("LibraryJobsTest", "off"));
    }

    /**
     * Builds a fix on the equator (latitude left at zero) that differs only in longitude, so the
     * distance between fixes is a plain arc length.
     */
    private static Location fix(double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void gpsAsksForThePermissionThenMeasuresTheFixesSinceStartOrReset() {
        start("gps");
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));

        // Without the grant, start only asks for the permission.
        CoreActivity.gps("start");
        // Without the grant, start requests ACCESS_FINE_LOCATION with request code 1 and registers
        // no listener.
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(app).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        assertTrue(gps.getLocationUpdateListeners().isEmpty());

        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CoreActivity.gps("start");
        idle();
        // Two fixes 0.001 degrees apart: at about 111.32 km per degree on the equator, that is
        // about 111.3 m, the total that get returns.
        gps.simulateLocation(fix(0.0));
        gps.simulateLocation(fix(0.001));
        idle();
        // 0.001 degrees of longitude along the equator.
        assertEquals(111.3f, CoreActivity.gps("get"), 0.1f);

        // reset zeroes the total and also forgets the last fix. If it kept that fix, the jump from
        // 0.001 to 0.002 would add another 111.3 m, and the result below would be 333.9 instead of
        // 222.6.
        CoreActivity.gps("reset");
        assertEquals(0.0f, CoreActivity.gps("get"), 0.0f);
        gps.simulateLocation(fix(0.002));
        gps.simulateLocation(fix(0.004));
        idle();
        assertEquals(222.6f, CoreActivity.gps("get"), 0.1f);

        // stop removes the listener, so a later fix at 0.010 leaves the total at 222.6.
        CoreActivity.gps("stop");
        idle();
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
        gps.simulateLocation(fix(0.010));
        idle();
        assertEquals(222.6f, CoreActivity.gps("get"), 0.1f);
    }

    @Test
    public void gpsStartsWithoutAskingBelowApi23() {
        start("gps");
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is swapped through reflection and restored in finally because it is a static
        // that every later test in the process reads.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            // The permission is granted at install there.
            assertEquals(1.0f, CoreActivity.gps("permission"), 0.0f);
            CoreActivity.gps("start");
            idle();
            assertNull(shadowOf(app).getLastRequestedPermission());
            assertFalse(gps.getLocationUpdateListeners().isEmpty());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void aScheduledNotificationIsPostedWhenItsAlarmFiresAndRemoved() {
        start(null);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        // The trigger time is compared to now plus the delay in milliseconds, with a one-second
        // tolerance for the time that passes between reading the clock and scheduling.
        long now = System.currentTimeMillis();
        CoreActivity.addNotification("Your table is waiting", null, 60);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(now + 60000, alarm.getTriggerAtMs(), 1000);
        // Limited to this app, so the manifest receiver gets the action-only intent.
        assertEquals(app.getPackageName(), shadowOf(alarm.operation).getSavedIntent().getPackage());
        // Firing the alarm delivers its pending intent. After idle, the notification carries the
        // app name as its title and the scheduled text as its body.
        alarms.fireAlarm(alarm);
        idle();
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals("CardCounter", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your table is waiting", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Four weeks out is still in the future.
        now = System.currentTimeMillis();
        // 2419200 seconds is 28 days. In milliseconds that is 2419200000, above the int range, so
        // the expected time is computed as a long.
        CoreActivity.addNotification("Come back", null, 2419200);
        assertEquals(now + 2419200000L, alarms.peekNextScheduledAlarm().getTriggerAtMs(), 1000);
        // The fired alarm is no longer scheduled, so this new one is the only one.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // A second one at another time is kept beside it.
        CoreActivity.addNotification("Your chips miss you", null, 120);
        assertEquals(2, alarms.getScheduledAlarms().size());
        // removeNotifications cancels every scheduled alarm and also clears the notification the
        // fired alarm posted.
        CoreActivity.removeNotifications();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, notifications.size());

        // Reminders from before a restart: the new process starts its statics afresh, while the
        // alarms and the app's data stay.
        CoreActivity.addNotification("Your table is waiting", "", 600);
        CoreActivity.addNotification("Bonus chips are ready", "", 3600);
        // Setting notificationID back to 1 makes the restarted app's counter start over while both
        // alarms stay scheduled. Removal still has to cancel both of them.
        ReflectionHelpers.setStaticField(CoreActivity.class, "notificationID", 1);
        start(null);
        CoreActivity.removeNotifications();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void mediaControlsShowTheTrackAndPassButtonsAndFocusLossToTheGame() throws Exception {
        start("mediaControls");
        Logger.setEnabled(app, true);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));

        // With controls enabled and the state set to playing, nothing is shown until setMediaInfo
        // supplies a track.
        CoreActivity.setMediaControlsEnabled(true);
        CoreActivity.setMediaStatePlaying(true);
        // No track yet: nothing to show.
        assertNull(notifications.getNotification(CoreActivity.MEDIA_NOTIFICATION_ID));

        // Title and artist become the notification's title and text. Even with the last two
        // arguments empty, the notification carries a media session and a content intent aimed at
        // the CardCounter activity.
        CoreActivity.setMediaInfo("Blackjack Blues", "The Dealers", "", "");
        Notification shown = notifications.getNotification(CoreActivity.MEDIA_NOTIFICATION_ID);
        assertEquals("Blackjack Blues", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("The Dealers", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(shown.extras.getParcelable(Notification.EXTRA_MEDIA_SESSION));
        // actions[1] is the play/pause toggle, labelled Pause while playing.
        assertEquals("Pause", shown.actions[1].title.toString());
        assertEquals("CardCounter", shadowOf(shown.contentIntent).getSavedIntent().getComponent().getShortClassName().substring(1));

        // Sending the third action's intent reaches RemoteControlReceiver, which logs it as a NEXT
        // press because controls are enabled.
        shown.actions[2].actionIntent.send();
        idle();
        assertTrue(logged("CoreActivity.RemoteControlReceiver", "Received remote media button event with name: NEXT"));

        // A call takes the focus for a while; no sound mixer is set up (none left by other tests).
        ReflectionHelpers.setStaticField(CoreActivity.class, "soundMixer", null);
        // A transient loss and then a full loss arrive through the last registered focus listener.
        // Afterwards the toggle reads Play, so losing focus marked playback as paused.
        audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals("Play", notifications.getNotification(CoreActivity.MEDIA_NOTIFICATION_ID).actions[1].title.toString());

        // Disabling removes the media notification and abandons focus, with the activity itself as
        // the listener.
        CoreActivity.setMediaControlsEnabled(false);
        assertNull(notifications.getNotification(CoreActivity.MEDIA_NOTIFICATION_ID));
        assertSame(app, audio.getLastAbandonedAudioFocusListener());
    }

    @Test
    public void shareToTwitterNeedsTheAppAndSendsTextAndImage() throws Exception {
        start(null);
        // While com.twitter.android is not installed, the share shows a toast and starts nothing,
        // and a null image path does not stop it from getting that far.
        CoreActivity.shareMessageToTwitter("I beat the shoe", null);
        idle();
        assertEquals("Twitter app not found.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Installing a PackageInfo with that package name in the shadow package manager is enough
        // for the lookup to find the app.
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        shadowOf(app.getPackageManager()).installPackage(twitter);
        File shot = new File(app.getFilesDir(), "shot.png");
        // An empty file is enough, since only its path is turned into the stream URI.
        new FileOutputStream(shot).close();
        CoreActivity.shareMessageToTwitter("I beat the shoe", shot.getPath());
        idle();
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.twitter.android", sent.getPackage());
        assertEquals("I beat the shoe", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/*", sent.getType());
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Authority under which MusicFolder is registered, used to build the tree and document URIs.
     */
    private static final String DOCS = "com.zenvira.test.documents";

    /** A picked folder "Music" holding two sound files and a text file. */
    public static class MusicFolder extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Paths ending in /children get the three files; any other path gets the folder row
         * itself, typed as a directory. Rows are built on the requested projection, and
         * MatrixCursor's named add skips columns the caller did not ask for.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(projection);
            if (uri.getPath().endsWith("/children")) {
                // All three files have the same MIME type, yet getSounds lists only deal.mp3 and
                // win.ogg, so the sound filter goes by name, not by type.
                for (String name : new String[] {"deal.mp3", "rules.txt", "win.ogg"}) {
                    rows.newRow().add(Document.COLUMN_DOCUMENT_ID, "music/" + name)
                            .add(Document.COLUMN_DISPLAY_NAME, name).add(Document.COLUMN_MIME_TYPE, "audio/x");
                }
            } else {
                rows.newRow().add(Document.COLUMN_DOCUMENT_ID, "music")
                        .add(Document.COLUMN_DISPLAY_NAME, "Music").add(Document.COLUMN_MIME_TYPE, Document.MIME_TYPE_DIR);
            }
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPickedFolderListsAndPlaysItsSounds() {
        start("soundmixer");
        Robolectric.setupContentProvider(MusicFolder.class, DOCS);
        Uri tree = DocumentsContract.buildTreeDocumentUri(DOCS, "music");

        // The custom command opens the system folder picker for a result.
        CoreActivity.onCustomCommand("setting-external-media");
        idle();
        ShadowActivity.IntentForResult picker = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        // A cancelled pick leaves no folder.
        shadowOf(app).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertEquals("", CoreActivity.getSounds());

        // An accepted pick persists a permission on the tree URI. It also lists the sound files
        // comma-joined in listing order, leaving out rules.txt.
        shadowOf(app).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals(tree, app.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        assertEquals("deal.mp3,win.ogg", CoreActivity.getSounds());

        Uri deal = DocumentsContract.buildDocumentUriUsingTree(tree, "music/deal.mp3");
        // The MediaInfo registered for the document URI has a 3000 ms duration and no preparation
        // delay. playSound by display name resolves to that URI and reaches playing after idle.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, deal), new ShadowMediaPlayer.MediaInfo(3000, 0));
        CoreActivity.playSound("deal.mp3");
        idle();
        assertEquals(SoundMixer.STATE_PLAYING, CoreActivity.getSoundStatus("deal.mp3"));
    }

    @Test
    public void anAlertDialogHasAnOkButton() {
        start(null);
        // The dialog has an OK positive button, and clicking it then idling dismisses the dialog.
        Utils.showAlertDialog(app, "Shuffle", "A new shoe is in play.");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }
}
