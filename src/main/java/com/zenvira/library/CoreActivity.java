/*
 * Connects a game engine activity to Android services through static methods that native code
 * calls: sounds, downloads, location, alarms and notifications, sharing, mail, game services, ads
 * and media controls. The static mContext holds the live activity, and most bridges return an
 * empty string, false or zero when it is null or when their subsystem object was never built.
 * onCreate parses the native defines into mParams, and a later initApp call merges more
 * comma-separated params and builds only the subsystems whose keys are present. The ad and
 * tracking hooks are empty protected methods here that a subclass can override. Media-control
 * calls do nothing unless the "mediaControls" key is present.
 */
package com.zenvira.library;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

import app.platform.ServiceBase;

public class CoreActivity extends Cocos2dxActivity
        implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Set in onCreate and cleared in onDestroy. Bridges that check it for null return a default
     * instead of throwing while no activity exists.
     */
    protected static CoreActivity mContext = null;
    /**
     * Holds keys from getDefines in onCreate and from initApp, merged into one map. A key given
     * without '=' maps to the empty string, so most checks test only whether a key is present,
     * through get != null or containsKey. The map is never cleared, so keys stay set while the
     * process lives, even after the activity is recreated.
     */
    protected static Map<String, String> mParams = new HashMap<String, String>();
    private static final String TAG = "CoreActivity";

    public static CoreActivity getActivityContext() {
        return mContext;
    }

    /**
     * Subsystem objects built by initApp according to its params and set to null in onDestroy.
     * Each bridge that uses one returns a default or does nothing while it is null.
     */
    private static SoundMixer soundMixer = null;
    private static DownloadManager downloader = null;
    private static GpsTracker gpsTracker = null;
    /**
     * Cache for getDeviceID. While it is empty the id has not been computed, and the next call
     * computes it.
     */
    private static String myID = "";
    /**
     * Exists only between registerRemoteControls and unregisterRemoteControls.
     * updateMediaNotification and the media setters skip the session while it is null.
     */
    private static MediaSessionHelper mediaSessionHelper = null;
    /**
     * Builds one string from the secure Android id, the Wi-Fi MAC text and a dash-joined list of
     * Build fields, and returns its MD5 hex digest. The result is cached in myID, so later calls
     * skip the system lookups. Concatenating with "" turns a null id or MAC into the text "null"
     * instead of throwing. The first call needs mContext to be set. If hashing fails, getMd5
     * returns empty, nothing is cached, and each later call computes the id again.
     */
    public static String getDeviceID() {
        if (myID.length() > 0)
            return myID;

        String m_szDevIDShort = "" + Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        WifiManager wm = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String m_szWLANMAC = "" + wm.getConnectionInfo().getMacAddress();

        // The order and separators of these fields feed the hash, so any change here changes every
        // device's id.
        String m_szLongID = Build.BOARD + "-" + Build.BRAND + "-" + Build.CPU_ABI + Build.DEVICE + "-" + Build.DISPLAY + "-" + Build.HOST + "-" + Build.ID + "-" + Build.MANUFACTURER + "-" + Build.MODEL + "-" + Build.PRODUCT + "-" + Build.TAGS + "-" + Build.TYPE + "-" + Build.USER;
        String rawID = m_szDevIDShort + m_szWLANMAC + m_szLongID;
        String hashedID = getMd5(rawID);
        Logger.debug(TAG, "Java::getDeviceID hashed=" + hashedID);
        myID = hashedID;

        return hashedID;
    }

    public static String getDeviceModel() {
        try {
            return Build.MODEL;
        } catch (Exception ex) {

        }
        return "";
    }

    public static String getDeviceVersion() {
        try {
            return Build.VERSION.RELEASE;
        } catch (Exception ex) {

        }
        return "";
    }

    /**
     * Looks up the label resource in the application info. It returns empty when there is no
     * activity or when the lookup throws, for example when labelRes is 0 and getString finds no
     * such resource.
     */
    public static String getAppName() {
        if (mContext == null) {
            return "";
        }

        try {
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            return mContext.getString(info.applicationInfo.labelRes);
        } catch (Exception e) {

        }

        return "";
    }

    /**
     * Returns versionName as stored in the package. It returns empty when there is no activity or
     * the package lookup throws.
     */
    public static String getAppVersion() {
        if (mContext == null) {
            return "";
        }

        try {
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {

        }

        return "";
    }

    /**
     * With no mixer the sound queries return 0, so a caller cannot tell a missing mixer from a
     * sound at position 0 or in state 0.
     */
    public static float getSoundPos(String key) {
        if (soundMixer == null)
            return 0.0f;

        return soundMixer.getPosition(key);
    }

    public static float getSoundDuration(String key) {
        if (soundMixer == null)
            return 0.0f;

        return soundMixer.getDuration(key);
    }

    public static int getSoundStatus(String key) {
        if (soundMixer == null)
            return 0;

        return soundMixer.getState(key);
    }

    /**
     * The density factor relative to 160 dpi, for example 2.0 at 320 dpi. It returns 0 when no
     * activity exists.
     */
    public static float getScale() {
        if (mContext == null)
            return 0.0f;

        return mContext.getResources().getDisplayMetrics().density;
    }

    /**
     * Estimates the physical diagonal in inches by dividing the pixel counts by the dpi of each
     * axis. Example: 1080x1920 at 420 dpi gives about 2.57 by 4.57 inches and a diagonal near 5.2,
     * so the result is false. 1600x2560 at 320 dpi gives 5 by 8 inches and a diagonal near 9.4, so
     * the result is true.
     */
    public static boolean isTablet() {
        if (mContext == null)
            return false;

        // Compute screen size
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float screenWidth = dm.widthPixels / dm.xdpi;
        float screenHeight = dm.heightPixels / dm.ydpi;
        double size = Math.sqrt(screenWidth * screenWidth + screenHeight * screenHeight);
        // Six inches is the cutoff, and a diagonal of exactly 6.0 counts as a tablet.
        if (size >= 6) {
            Logger.debug(TAG, "Java::isTablet - inches: " + size + " = true");
            return true;
        } else {
            Logger.debug(TAG, "Java::isTablet - inches: " + size + " = false");
            return false;
        }
    }

    public static int getWidthInPixels() {
        if (mContext == null)
            return 0;

        return mContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeightInPixels() {
        if (mContext == null)
            return 0;

        return mContext.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Dispatches on an action word. "device", "get", "reset" and "permission" run on the calling
     * thread and return their value. Any other word is posted to the UI thread, and the method
     * returns 0 at once, before that work runs. "device" returns 1 or 0 for the location feature,
     * and "get" returns -1 when no tracker exists. A null action throws, and "device" needs
     * mContext to be set.
     */
    public static float gps(final String action) {
        float result = 0.0f;
        if (action.equals("device")) {
            boolean supported = mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION);
            if (supported == true) {
                Logger.debug(TAG, "Java::gps device available");
                result = 1.0f;
            } else {
                Logger.debug(TAG, "Java::gps device NOT available");
                result = 0.0f;
            }
        } else if (action.equals("get")) {
            if (gpsTracker == null) {
                result = -1.0f;
            } else {
                result = gpsTracker.getLastPosition();
            }
        } else if (action.equals("reset")) {
            Logger.debug(TAG, "Java::gps " + action);
            if (gpsTracker != null) {
                gpsTracker.reset();
            }
            result = 0.0f;
        } else if (action.equals("permission")) {
            Logger.debug(TAG, "Java::gps checking gps permissions");
            boolean hasPermission = haveGpsPermission();
            result = hasPermission == true ? 1.0f : 0.0f;
        } else {
            // Start and stop create the tracker and may show a permission dialog, so they run on
            // the UI thread. An action word that is not handled anywhere reaches this runnable and
            // does nothing.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (action.equals("start")) {
                            Logger.debug(TAG, "Java::gps " + action);
                            // The tracker is built here when initGPS was not called, so "start"
                            // works even without the "gps" param.
                            if (gpsTracker == null) {
                                gpsTracker = new GpsTracker(mContext);
                            }

                            // Without the permission this shows the request and returns before the
                            // tracker is started. onRequestPermissionsResult does not start it
                            // either, so the caller must send "start" again after the user grants.
                            boolean hasPermission = haveGpsPermission();
                            if (hasPermission == false) {
                                Logger.debug(TAG, "Java::gps start requesting gps permissions");
                                PermissionHelper.requestPermission(
                                        mContext,
                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                        1,
                                        0,
                                        0);
                                return;
                            }

                            // resume runs on every start. start runs only when isRunning reports
                            // false, so a second "start" does not start the tracker twice.
                            gpsTracker.resume();
                            if (gpsTracker.isRunning() == false)
                                gpsTracker.start();

                        } else if (action.equals("stop")) {
                            Logger.debug(TAG, "Java::gps " + action);
                            if (gpsTracker != null) {
                                // "stop" pauses the tracker and keeps it, so a later "start"
                                // resumes the same object.
                                gpsTracker.pause();
                            }
                        }
                    } catch (Exception e) {
                        // Any failure on the UI thread is logged and shown to the user as a long
                        // toast with the exception message.
                        Logger.error(TAG, "Java::Exception gps " + e.getMessage());
                        Toast.makeText(mContext, "GPS Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        return result;
    }

    /**
     * Reports true when the fine location permission is held. Below API 23 it is granted at install,
     * so it is always true there.
     */
    static boolean haveGpsPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || PermissionHelper.hasPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
    }


    /**
     * Replaces any earlier downloader with a new one bound to the current activity. It does
     * nothing when no activity exists.
     */
    protected static void initDownloader() {
        if (mContext == null)
            return;

        Logger.debug(TAG, "Java::initDownloader");
        //Give context to the downloader
        downloader = new DownloadManager(mContext);
    }

    /**
     * Requests are dropped without notice while the downloader is null, so initApp must have seen
     * the "downloader" key first.
     */
    public static void requestDownload(String url, String path) {
        if (downloader == null)
            return;

        downloader.requestDownload(url, path);
    }

    public static void resetDownload(String url) {
        if (downloader == null)
            return;

        downloader.resetDownload(url);
    }

    public static void cleanupCookies() {
        if (downloader == null)
            return;

        downloader.clearCookies();
    }

    public static boolean isDownloading() {
        if (downloader == null)
            return false;

        return downloader.isDownloading();
    }

    /**
     * Returns false without a downloader, the same as "nothing updated".
     */
    public static boolean isDownloadUpdated() {
        if (downloader == null)
            return false;

        return downloader.isDownloadUpdated();
    }

    public static String getDownloads() {
        if (downloader == null)
            return "";

        return downloader.getDownloads();
    }

    /**
     * Ends with a separator so callers can append a file name directly, as in "<files
     * dir>/save.dat". It returns empty when there is no activity or no files folder.
     */
    public static String getWritePath() {
        if (mContext == null)
            return "";

        File writePath = mContext.getFilesDir();
        if (writePath == null) {
            return "";
        }
        return writePath.getAbsolutePath() + File.separatorChar;
    }

    /**
     * Same form as getWritePath but for the app's cache folder, which the system may clear to free
     * space.
     */
    public static String getCachePath() {
        if (mContext == null)
            return "";

        File writePath = mContext.getCacheDir();
        if (writePath == null) {
            return "";
        }
        return writePath.getAbsolutePath() + File.separatorChar;
    }

    /**
     * Checks any path as given, not only paths inside the app's folders.
     */
    public static boolean fileExists(String path) {
        Logger.debug(TAG, "Java::fileExists for path: " + path);
        File file = new File(path);
        return file.exists();
    }

    /**
     * Copies a file into Android/data/<package>/ on the primary external storage and returns the
     * new path. On every refusal or failure it returns the source path unchanged, so callers
     * always get a usable path but cannot tell whether a copy happened. It needs the
     * write-external-storage permission to be granted already and never asks for it.
     */
    public static String copyFileToPublic(String srcFile) {
        if (mContext == null || srcFile == null || srcFile == "") {
            return "";
        }

        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        int res = mContext.checkCallingOrSelfPermission(permission);
        if (res != PackageManager.PERMISSION_GRANTED) {
            Logger.error(TAG, "Unable to copy file to public directory: Need permission " + permission);
            return srcFile;
        }

        // get file name
        String[] split = srcFile.split("/");
        String fileName = split[split.length - 1];

        // Check the app's data directory on external storage
        File externalStorage = Environment.getExternalStorageDirectory();
        if (externalStorage.exists() && externalStorage.canWrite()) {
            String path = externalStorage.getAbsolutePath()
                    + File.separator + "Android"
                    + File.separator + "data"
                    + File.separator + mContext.getPackageName() + File.separator;
            File savePath = new File(path);
            if (savePath.exists() && savePath.canWrite()) {
                return performCopy(srcFile, path + fileName);
            } else {
                //Try to make the directories first just in case
                if (savePath.mkdirs() && savePath.canWrite()) {
                    return performCopy(srcFile, path + fileName);
                }
            }
        }

        return srcFile;
    }

    /**
     * Returns the shared Pictures folder on external storage with a trailing separator, creating
     * it if needed. It returns empty when storage is missing or unwritable, or when the folder
     * cannot be made.
     */
    public static String getPublicSavePath() {
        File externalStorage = Environment.getExternalStorageDirectory();
        if (externalStorage.exists() && externalStorage.canWrite()) {
            File savePath = new File(
                    externalStorage.getAbsolutePath() + File.separator + Environment.DIRECTORY_PICTURES + File.separator);
            if (savePath.exists() && savePath.canWrite()) {
                return savePath.getAbsolutePath() + File.separator;
            } else {
                //Try to make the directories first just in case
                if (savePath.mkdirs() && savePath.canWrite()) {
                    //Successful to make
                    return savePath.getAbsolutePath() + File.separator;
                }
            }
        }

        return "";
    }

    /**
     * Copies in 1 KB chunks, so memory use stays the same for any file size. It returns dstFile on
     * success and srcFile on any exception. A failure partway through can leave a partial file at
     * dstFile.
     */
    public static String performCopy(String srcFile, String dstFile) {
        //Copy the file over; both streams are closed however the copy ends
        try (FileInputStream fis = new FileInputStream(srcFile);
             FileOutputStream fos = new FileOutputStream(dstFile)) {
            byte[] buf = new byte[1024];
            int i = 0;
            while ((i = fis.read(buf)) != -1) {
                fos.write(buf, 0, i);
            }
            return dstFile;
        } catch (Exception ex) {
            Logger.error(TAG, "Failed to copy from " + srcFile + " to " + dstFile + " :" + ex.getMessage());
        }

        return srcFile;
    }

    public static String getSounds() {
        if (soundMixer == null)
            return "";

        return soundMixer.getSounds();
    }

    /**
     * Replaces any earlier mixer with one bound to the current activity. It does nothing without
     * an activity.
     */
    protected static void initSoundMixer() {
        if (mContext == null)
            return;

        Logger.debug(TAG, "Java::initSoundMixer");
        soundMixer = new SoundMixer(mContext);
    }

    /**
     * Calls SoundMixer statically, so this works without a mixer instance and skips the null check
     * the other sound calls have.
     */
    public static void setUserAgent(String userAgent) {
        SoundMixer.setUserAgent(userAgent);
    }

    public static void setReferer(String referer) {
        SoundMixer.setReferer(referer);
    }

    public static void setupSound(String path) {
        if (soundMixer == null)
            return;

        soundMixer.setupSound(path);
    }

    public static void playSound(String path) {
        if (soundMixer == null)
            return;

        soundMixer.playSound(path);
    }

    public static void stopSound(String path) {
        if (soundMixer == null)
            return;

        soundMixer.stopSound(path);
    }

    public static void stopSounds() {
        if (soundMixer == null)
            return;

        soundMixer.stopSounds();
    }

    public static void setSoundPos(String path, float pos) {
        if (soundMixer == null)
            return;

        soundMixer.seekSound(path, pos);
    }

    /**
     * Each ad bridge forwards to an underscore method on the live activity. In this class those
     * methods do nothing and report no ad, zero height and not paused, unless a subclass overrides
     * them.
     */
    public static void setAdPaused(boolean pause) {
        if (mContext == null)
            return;

        mContext._setAdPaused(pause);
    }

    public static boolean isAdPaused() {
        if (mContext == null)
            return false;

        return mContext._isAdPaused();
    }

    /**
     * Only PHONE_TYPE_NONE counts as no phone. GSM, CDMA, SIP and any other type, including types
     * not named here, report true.
     */
    public static boolean isPhoneAvailable() {
        if (mContext == null)
            return false;

        boolean available = false;
        TelephonyManager telMan = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        int phoneType = telMan.getPhoneType();
        switch (phoneType) {
            case TelephonyManager.PHONE_TYPE_NONE:
                available = false;
                break;
            case TelephonyManager.PHONE_TYPE_GSM:
                available = true;
                break;
            case TelephonyManager.PHONE_TYPE_CDMA:
                available = true;
                break;
            case TelephonyManager.PHONE_TYPE_SIP:
                available = true;
                break;
            default:
                available = true;
                break;
        }

        return available;
    }

    /**
     * The three-argument form sends a value of 0. Events are dropped when no platform helper was
     * set through setPlatformHelper.
     */
    public static void sendGAEvent(String category, String action, String label) {
        sendGAEvent(category, action, label, 0);
    }

    public static void sendGAEvent(String category, String action, String label, long value) {
        if (mPlatformHelper != null)
            mPlatformHelper.trackEvent(mContext, category, action, label, value);
    }


    // Logging interface
    public static void d(String tag, String message) {
        // These five wrappers let native code log by tag: d, v, i, w and e map to Logger's debug,
        // verbose, info, warning and error.
        Logger.debug(tag, message);
    }

    public static void v(String tag, String message) {
        Logger.verbose(tag, message);
    }

    public static void i(String tag, String message) {
        Logger.info(tag, message);
    }

    public static void w(String tag, String message) {
        Logger.warning(tag, message);
    }

    public static void e(String tag, String message) {
        Logger.error(tag, message);
    }


    // ============================================
    // Facebook Code
    // ============================================
    private void initFacebook(Bundle savedInstanceState) {
    }

    // ============================================
    // Alarm Notification Code
    // ============================================

    // The next id is kept in the app's preferences and read again in onCreate, so the ids given
    // so far outlive the process and removeNotifications still reaches alarms set before it.
    private static final String NOTIFICATION_PREFS = "notifications";
    private static final String NEXT_NOTIFICATION_ID = "notificationID";
    /**
     * The next id to hand out. It starts at 1, is loaded from preferences in onCreate and is reset
     * to 1 by removeNotifications, so the ids in use are always 1 through notificationID - 1.
     */
    private static int notificationID = 1;
    /**
     * A fixed id, so each update replaces the single media notification and a cancel removes it.
     */
    public static final int MEDIA_NOTIFICATION_ID = 100;

    /**
     * Schedules a broadcast after the given delay that carries the message, sound, delay and app
     * name. The receiver of that action is what turns it into a notification. Example: with
     * notificationID 3 and 60 seconds, the extras hold id 3, the counter becomes 4 and is saved,
     * and an alarm with request code 3 fires about 60000 ms from now.
     */
    static void addNotification(String message, String sound, int seconds) {
        if (mContext == null)
            return;

        //Figure out which alarm to use
        AlarmManager manager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (manager == null) {
            Logger.error(TAG, "Failed to find AlarmManager");
            return;
        }

        Logger.debug(TAG, "Java::addNotification id=" + notificationID + " seconds=" + seconds + " message=" + message + " sound=" + sound);

        // The action is the package name plus ".NOTIFICATION", and the request code is the
        // notification's id, so each alarm stands apart. removeNotifications builds the same action
        // with each id given so far, in this launch or an earlier one, so that its cancels match
        // the alarms set here.
        Intent notificationIntent = new Intent(mContext.getPackageName() + ".NOTIFICATION");
        notificationIntent.putExtra("notificationID", notificationID);
        notificationIntent.putExtra("message", message);
        notificationIntent.putExtra("sound", sound);
        notificationIntent.putExtra("seconds", seconds);

        String appName = getAppName();
        notificationIntent.putExtra("appName", appName);

        //Keep IDs unique
        notificationID += 1;
        saveNotificationID();

        // notificationID - 1 is the id just put in the extras. FLAG_UPDATE_CURRENT replaces the
        // extras only when a pending intent with the same action and request code already exists,
        // which the rising ids prevent.
        PendingIntent pendingIntent = PendingIntentFactory.getBroadcast(mContext, notificationID - 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT, true);
        // The 1000L makes the multiplication long, so large delays do not overflow int. A zero or
        // negative delay gives a time now or in the past, and AlarmManager fires such an alarm
        // right away.
        long futureInMillis = System.currentTimeMillis() + (seconds * 1000L);
        // RTC_WAKEUP measures from wall-clock time and wakes the device. set, unlike setExact,
        // lets the system defer delivery somewhat past this time.
        manager.set(AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent);
    }

    /**
     * Cancels the pending alarms, those of earlier launches too, and clears every notification
     * this app has posted, including the media notification. The ids then start again from 1.
     */
    static void removeNotifications() {
        if (mContext == null)
            return;

        AlarmManager am = (AlarmManager) mContext.getSystemService(Activity.ALARM_SERVICE);
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        Logger.debug(TAG, "Java::removeNotifications");
        if (am != null) {
            // The action and request codes match addNotification. Pending intents are matched on
            // action and request code and not on extras, so this bare intent is enough to find
            // each alarm.
            Intent notificationIntent = new Intent(mContext.getPackageName() + ".NOTIFICATION");
            // Example: with notificationID 4, the alarms with ids 1, 2 and 3 are cancelled.
            for (int id = 1; id < notificationID; id++) {
                PendingIntent pendingIntent = PendingIntentFactory.getBroadcast(mContext, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT, true);
                am.cancel(pendingIntent);
            }
            // The counter resets only when the alarm service was found, so without that service
            // the ids keep counting.
            notificationID = 1;
            saveNotificationID();
        }
        if (nm != null) {
            nm.cancelAll();
        }
    }

    /**
     * apply writes in the background and does not report errors. This needs mContext, and both
     * callers check it before calling.
     */
    private static void saveNotificationID() {
        mContext.getSharedPreferences(NOTIFICATION_PREFS, Context.MODE_PRIVATE).edit().putInt(NEXT_NOTIFICATION_ID, notificationID).apply();
    }

    // ============================================
    // Misc Functions
    // ============================================

    public static void openURL(final String url) {
        if (mContext == null)
            return;

        Logger.debug(TAG, "Java::openURL " + url);
        // A null or empty url is ignored. The view intent starts on the UI thread, and when no app
        // can handle it the exception becomes a toast.
        if (url != null && url.length() > 0) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        mContext.startActivity(browserIntent);
                    } catch (Exception e) {
                        Logger.error(TAG, "Java::Exception opening url " + e.getMessage());
                        Toast.makeText(mContext, "Error opening browser", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Opens this app's system details page. NEW_TASK starts it in its own task. NO_HISTORY and
     * EXCLUDE_FROM_RECENTS keep that screen out of the back stack and the recents list, so leaving
     * it returns here.
     */
    static void openAppSettings() {
        if (mContext == null)
            return;

        Logger.debug(TAG, "Java::openAppSettings");
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + mContext.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        mContext.startActivity(intent);
    }

    /**
     * Only "setting-external-media" is understood, and other commands are ignored. The refresh is
     * posted to the main looper, so it runs after this returns and reads mContext as it is at that
     * moment.
     */
    public static void onCustomCommand(String command) {
        if (command == null || command.length() == 0) {
            return;
        }

        if (command.equals("setting-external-media")) {
            //dispatch logic back to UI thread
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(() -> {
                ActivityResults.refreshMediaSettings(mContext);
            });
        }
    }

    // ============================================
    // Accessory View Support
    // ============================================
    private static AbsoluteLayout mAccessoryViewContainer = null;

    public static void showFBLikeButton(final String url, float x, float y) {
    }

    public static void hideFBLikeButton() {
    }

    /**
     * Returns empty without an activity, otherwise whatever the override of _getBannerName
     * supplies, which is also empty in this class.
     */
    public static String getBannerName() {
        if (mContext == null) {
            return "";
        }
        return mContext._getBannerName();
    }

    public static void showAdBanner(String placement) {
        if (mContext == null) {
            return;
        }
        mContext._showAdBanner(placement);
    }

    public static void hideAdBanner() {
        if (mContext == null) {
            return;
        }
        mContext._hideAdBanner();
    }

    public static float getAdHeight() {
        if (mContext == null) {
            return 0.0f;
        }
        return mContext._getAdHeight();
    }

    public static String getInterstitialName() {
        if (mContext == null) {
            return "";
        }
        return mContext._getInterstitialName();
    }

    public static void initAdInterstitial(String placement) {
        if (mContext == null) {
            return;
        }
        mContext._initAdInterstitial(placement);
    }

    public static void loadAdInterstitial() {
        if (mContext == null) {
            return;
        }
        mContext._loadAdInterstitial();
    }

    public static boolean haveAdInterstitial() {
        if (mContext == null) {
            return false;
        }
        return mContext._haveAdInterstitial();
    }

    /**
     * Returns whether the interstitial was shown as reported by the override, and false in this
     * class or without an activity.
     */
    public static boolean showAdInterstitial() {
        if (mContext == null) {
            return false;
        }
        return mContext._showAdInterstitial();
    }

    public static void loadRewardedAdInterstitial() {
        if (mContext == null) {
            return;
        }
        mContext._loadRewardedAdInterstitial();
    }

    public static boolean haveRewardedAdInterstitial() {
        if (mContext == null) {
            return false;
        }
        return mContext._haveRewardedAdInterstitial();
    }

    public static void showRewardedAdInterstitial() {
        if (mContext == null) {
            return;
        }
        mContext._showRewardedAdInterstitial();
    }

    public static void showConsentFormIfNeeded(boolean force) {
        if (mContext == null) {
            return;
        }
        mContext._showConsentFormIfNeeded(force);
    }

    public static void showMediationInfo() {
        if (mContext == null) {
            return;
        }
        mContext._showMediationInfo();
    }

    public static void requestAppStoreInfo() {
    }

    public static boolean isAppStoreAvailable() {
        return false;
    }

    public static boolean isAppStoreBusy() {
        return false;
    }

    public static boolean isAppStoreUpdated() {
        return false;
    }

    public static void addAppStoreProduct(String identifier) {
    }

    public static void showMoreApps() {
    }

    public static void cacheMoreApps() {
    }

    /**
     * The game-service bridges share one shape. They do nothing or return empty, false or 0 when
     * there is no activity, when gameServices is null (it is built only when initApp saw
     * "gameservices") or when getMatchState has no state for id. Otherwise they forward to that
     * match state.
     */
    public static void submitGameScore(String id, String leaderboardId, int score) {
        if (mContext == null || gameServices == null)
            return;

        Logger.debug(TAG, "Java::submitScore - " + id + " score: " + score);
        GameServices.GameMatchState match = gameServices.getMatchState(id);
        if (match == null)
            return;

        match.submitScore(leaderboardId, score);
    }

    public static void reloadGameScores(String id, String leaderboardId) {
        if (mContext == null || gameServices == null)
            return;

        Logger.debug(TAG, "Java::reloadGameScores - " + id);
        GameServices.GameMatchState match = gameServices.getMatchState(id);
        if (match == null)
            return;

        match.reloadScores(leaderboardId);
    }

    public static String getGameScores(String id, String leaderboardId) {
        if (mContext == null || gameServices == null)
            return "";

        Logger.debug(TAG, "Java::getGameScores - " + id);
        GameServices.GameMatchState match = gameServices.getMatchState(id);
        if (match == null)
            return "";

        return match.getScores(leaderboardId);
    }

    public static void showGameScores(String id, String leaderboardId) {
        if (mContext == null || gameServices == null)
            return;

        Logger.debug(TAG, "Java::showGameScores - " + id);
        GameServices.GameMatchState match = gameServices.getMatchState(id);
        if (match == null)
            return;

        match.showScores(leaderboardId);
    }

    public static void submitGameAward(String id, String awardId) {
        if (mContext == null || gameServices == null)
            return;

        Logger.debug(TAG, "Java::submitGameAward - " + id + " award: " + awardId);
        GameServices.GameMatchState match = gameServices.getMatchState(id);
        if (match == null)
            return;

        match.submitAward(awardId);
    }

    public static void showGameAwards(String id) {
        if (mContext == null || gameServices == null)
            return;

        Logger.debug(TAG, "Java::showGameAwards - " + id);
        GameServices.GameMatchState match = gameServices.getMatchState(id);
        if (match == null)
            return;

        match.showAwards();
    }

    public static void loginGame(String id, boolean force) {
        if (mContext == null || gameServices == null)
            return;

        Logger.debug(TAG, "Java::loginGame - " + id);
        GameServices.GameMatchState match = gameServices.getMatchState(id);
        if (match == null)
            return;

        match.login(force);
    }

    public static void logoffGame(String id, boolean force) {
        if (mContext == null || gameServices == null)
            return;

        Logger.debug(TAG, "Java::logoffGame - " + id);
        GameServices.GameMatchState match = gameServices.getMatchState(id);
        if (match == null)
            return;

        match.logoff(force);
    }

    /**
     * The result is logged on every call, including when no match state exists and the result is
     * false.
     */
    public static boolean isGameAvailable(String id) {
        if (mContext == null || gameServices == null)
            return false;

        GameServices.GameMatchState match = gameServices.getMatchState(id);
        boolean result = false;
        if (match != null) {
            result = match.isAvailable();
        }
        Logger.debug(TAG, "Java::isGameAvailable - " + id + " = " + result);

        return result;
    }

    public static boolean isGameBusy(String id) {
        if (mContext == null || gameServices == null)
            return false;

        GameServices.GameMatchState match = gameServices.getMatchState(id);
        if (match == null)
            return false;

        boolean result = match.isBusy();
        if (result) Logger.debug(TAG, "Java::isGameBusy - YES");

        return result;
    }

    public static boolean isGameUpdated(String id) {
        if (mContext == null || gameServices == null)
            return false;

        GameServices.GameMatchState match = gameServices.getMatchState(id);
        if (match == null)
            return false;

        boolean result = match.isUpdated();
        if (result) Logger.debug(TAG, "Java::isGameUpdated - YES");

        return result;
    }

    public static boolean isGameAuthenticated(String id) {
        if (mContext == null || gameServices == null)
            return false;

        Logger.debug(TAG, "Java::isGameAuthenticated - " + id);
        GameServices.GameMatchState match = gameServices.getMatchState(id);
        if (match == null)
            return false;

        return match.isAuthenticated();
    }

    public static void sendGameMessage(String id, String msg, String subject, String caption, String imagePath) {
        if (mContext == null || gameServices == null)
            return;

        GameServices.GameMatchState match = gameServices.getMatchState(id);
        if (match == null)
            return;

        // sendMessage gets the message first and the app name second, then caption before subject.
        // This order differs from this method's own parameter order.
        match.sendMessage(msg, getAppName(), caption, subject, imagePath);
    }

    public static String getGameTurnDescription(String id) {
        if (mContext == null || gameServices == null)
            return "";

        Logger.debug(TAG, "Java::getGameTurnDescription - " + id);
        GameServices.GameMatchState match = gameServices.getMatchState(id);
        if (match == null)
            return "";

        return match.getTurnDescription();
    }

    public static void deleteGameTurnNotification(String id) {
        if (mContext == null || gameServices == null)
            return;

        Logger.debug(TAG, "Java::deleteGameTurnNotification - " + id);
        GameServices.GameMatchState match = gameServices.getMatchState(id);
        if (match == null)
            return;

        match.deleteTurnNotification();
    }

    public static boolean haveGameTurnNotification(String id) {
        if (mContext == null || gameServices == null)
            return false;

        GameServices.GameMatchState match = gameServices.getMatchState(id);
        if (match == null)
            return false;

        return match.haveTurnNotification();
    }

    public static void setupGameNotificationMatch(String id) {
        if (mContext == null || gameServices == null)
            return;

        Logger.debug(TAG, "Java::setupGameNotificationMatch - " + id);
        GameServices.GameMatchState match = gameServices.getMatchState(id);
        if (match == null)
            return;

        match.setupNotificationMatch();
    }

    public static boolean canInvite(String id) {
        if (mContext == null || gameServices == null)
            return false;

        Logger.debug(TAG, "Java::canInvite - " + id);
        GameServices.GameMatchState match = gameServices.getMatchState(id);
        if (match == null)
            return false;

        return match.canInvite();
    }

    /**
     * The first argument is used as the match-state key for getMatchState, as in the other
     * wrappers below that take id.
     */
    public static void sendInvites(String id, String recommendedIds) {
        if (mContext == null || gameServices == null)
            return;

        Logger.debug(TAG, "Java::sendInvites - " + id);
        GameServices.GameMatchState match = gameServices.getMatchState(id);
        if (match == null)
            return;

        match.sendInvites(recommendedIds);
    }

    public static int sentInvites(String id) {
        if (mContext == null || gameServices == null)
            return 0;

        Logger.debug(TAG, "Java::sentInvites - " + id);
        GameServices.GameMatchState match = gameServices.getMatchState(id);
        if (match == null)
            return 0;

        return match.sentInvites();
    }

    public static String getGameNotificationId(String id) {
        if (mContext == null || gameServices == null)
            return "";

        Logger.debug(TAG, "Java::getNotificationId - " + id);
        GameServices.GameMatchState match = gameServices.getMatchState(id);
        if (match == null)
            return "";

        return match.getNotificationId();
    }

    public static void findGameMatch(String id) {
        if (mContext == null || gameServices == null)
            return;

        Logger.debug(TAG, "Java::findGameMatch - " + id);
        GameServices.GameMatchState match = gameServices.getMatchState(id);
        if (match == null)
            return;

        match.findMatch();
    }

    public static void newGameMatch(String id) {
        if (mContext == null || gameServices == null)
            return;

        Logger.debug(TAG, "Java::newGameMatch - " + id);
        GameServices.GameMatchState match = gameServices.getMatchState(id);
        if (match == null)
            return;

        match.newMatch();
    }

    public static boolean haveGameMatch(String id) {
        if (mContext == null || gameServices == null)
            return false;

        Logger.debug(TAG, "Java::haveGameMatch - " + id);
        GameServices.GameMatchState match = gameServices.getMatchState(id);
        if (match == null)
            return false;

        return match.haveMatch();
    }

    public static String getGameMatch(String id) {
        if (mContext == null || gameServices == null)
            return "";

        Logger.debug(TAG, "Java::getGameMatch - " + id);
        GameServices.GameMatchState match = gameServices.getMatchState(id);
        if (match == null)
            return "";

        return match.getMatch();
    }

    /**
     * bytes must not be null, because its length is logged before any match lookup.
     */
    public static void setGameMatch(String id, String bytes) {
        if (mContext == null || gameServices == null)
            return;

        Logger.debug(TAG, "Java::setGameMatch - " + id + " bytes: " + bytes.length());
        GameServices.GameMatchState match = gameServices.getMatchState(id);
        if (match == null)
            return;

        match.setMatch(bytes);
    }

    public static int getGameMatchCount(String id) {
        if (mContext == null || gameServices == null)
            return 0;

        Logger.debug(TAG, "Java::getGameMatchCount - " + id);
        GameServices.GameMatchState match = gameServices.getMatchState(id);
        if (match == null)
            return 0;

        return match.getMatchCount();
    }

    public static String getGameUser(String id) {
        if (mContext == null || gameServices == null)
            return "";

        Logger.debug(TAG, "Java::getGameUser - " + id);
        GameServices.GameMatchState match = gameServices.getMatchState(id);
        if (match == null)
            return "";

        return match.getUser();
    }

    public static String getGameUserId(String id) {
        if (mContext == null || gameServices == null)
            return "";

        Logger.debug(TAG, "Java::getGameUserId - " + id);
        GameServices.GameMatchState match = gameServices.getMatchState(id);
        if (match == null)
            return "";

        return match.getUserId();
    }

    public static boolean canGameMessage(String id) {
        if (mContext == null || gameServices == null)
            return false;

        GameServices.GameMatchState match = gameServices.getMatchState(id);
        if (match == null)
            return false;

        return match.canMessage();
    }

    public static boolean canGameMatch(String id) {
        if (mContext == null || gameServices == null)
            return false;

        Logger.debug(TAG, "Java::canGameMatch - " + id);
        GameServices.GameMatchState match = gameServices.getMatchState(id);
        if (match == null)
            return false;

        return match.canMatch();
    }

    public static boolean canGameAward(String id) {
        if (mContext == null || gameServices == null)
            return false;

        GameServices.GameMatchState match = gameServices.getMatchState(id);
        if (match == null)
            return false;

        return match.canAward();
    }

    /**
     * Built by initGameServices and shared by every game bridge. Each call to initGameServices
     * replaces it.
     */
    protected static GameServices gameServices = null;

    /**
     * Builds a new GameServices for the current activity and, when a platform helper exists,
     * attaches it to the helper as a listener.
     */
    protected static void initGameServices() {
        if (mContext == null)
            return;

        Logger.debug(TAG, "Java::initGameServices");
        gameServices = new GameServices(mContext);
        if (mPlatformHelper != null)
            mPlatformHelper.attachListener(mContext, gameServices);
    }

    protected static void initGPS() {
        if (mContext == null)
            return;

        Logger.debug(TAG, "Java::initGPS");
        // Replaces any existing tracker, so a tracker that was running is no longer used by the
        // gps bridge.
        gpsTracker = new GpsTracker(mContext);
    }

    protected static void initAnalytics(String id) {
        if (mContext == null)
            return;

        Logger.debug(TAG, "Java::initAnalytics - id:" + id);

        if (mPlatformHelper != null)
            mPlatformHelper.initAnalytics(mContext, id);
    }

    /**
     * Returns empty when no platform helper was set, otherwise the helper's string for the key.
     */
    public static String containerStringForKey(String key) {
        if (mPlatformHelper == null) {
            return "";
        }

        return mPlatformHelper.getContainerString(mContext, key);
    }

    public static void sendGAMetric(int key, String value) {
        if (mPlatformHelper != null) {
            mPlatformHelper.sendMetric(mContext, key, value);
        }
    }

    private static void initGTagManager() {
    }

    /**
     * The callback reruns initAds when the remote config refreshes, so with "firebase" the ads
     * start after the config arrives instead of right away. The callback reads mContext when it
     * runs, not when it is created.
     */
    private static void initFirebase() {
        if (mPlatformHelper != null) {
            ServiceBase.Callback handler = () -> mContext.onRemoteConfigRefreshed();
            mPlatformHelper.initFirebase(mContext, handler);
        }
    }

    /**
     * This is the only work done on a refresh. initAds is empty here unless a subclass overrides
     * it.
     */
    public void onRemoteConfigRefreshed() {
        this.initAds();
    }

    public static void sendGAView(String viewName) {
        if (mPlatformHelper != null) {
            mPlatformHelper.sendView(mContext, viewName);
        }
    }

    public static void sendGAMarketPurchase(String id, String product, String category, String currency, double price) {
        if (mPlatformHelper != null) {
            mPlatformHelper.trackPurchase(mContext, id, product, category, currency, price);
        }
    }

    /**
     * Merges params, passes them to the platform helper, then builds each subsystem whose key is
     * present, in the order below. Example: "soundmixer,gps,analytics,analyticsId=abc" builds the
     * mixer and the tracker, calls initAnalytics with "abc" and, without "firebase", calls initAds
     * directly. It returns false when a step throws, with the earlier steps done and the later
     * ones skipped. Without an activity the screen-lock and initAds branches throw, and the catch
     * turns that into false.
     */
    public static boolean initApp(String params) {
        Logger.debug(TAG, "Java::initApp - " + params);

        // params must not be null, because parsing runs before the try and its exception is not
        // caught here.
        parseParams(params);

        //Sets the extras for our platform helper
        if (mPlatformHelper != null) {
            mPlatformHelper.setExtras(mContext, mParams);
        }

        //Set references to our controller classes
        try {
            if (mParams.get("soundmixer") != null) {
                initSoundMixer();
            }
            if (mParams.get("downloader") != null) {
                initDownloader();
            }
            if (mParams.get("gps") != null) {
                initGPS();
            }
            if (mParams.get("gameservices") != null) {
                initGameServices();
            }
            // Either key turns on photo sizing through the helper.
            if (mParams.get("facebook") != null || mParams.get("gplus") != null) {
                initSocialPhotos();
            }
            if (mParams.get("tracking") != null) {
                initTracking();
            }
            if (mParams.get("analytics") != null) {
                initAnalytics(mParams.get("analyticsId"));
            }
            if (mParams.get("screenlockDisabled") != null) {
                Logger.debug(TAG, "Disabling screen lock");
                mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            }
            // Any value, or none, under "firebase" takes this branch. get != null elsewhere gives
            // the same answer, because parseParams never stores null values.
            if (mParams.containsKey("firebase")) {
                initFirebase();
            } else {
                mContext.initAds();
            }

            return true;
        } catch (Exception e) {
            Logger.error(TAG, "Java::initApp failed - " + e.getMessage());
            return  false;
        }
    }

    /**
     * With an "interstitial" key this starts loading an ad. Without that key it only logs.
     */
    public static void activateApp() {
        Logger.debug(TAG, "Java::activateApp");

        if (mParams.containsKey("interstitial")) {
            loadAdInterstitial();
        }
    }

    protected static void initSocialPhotos() {
        if (mPlatformHelper != null) {
            mPlatformHelper.initPhotoSizes();
        }
    }

    public static void shareMessage(final String msg, final String media, final String url) {
        if (mContext == null)
            return;

        Logger.debug(TAG, "Java::shareMessage=" + msg + " photo=" + media + " url=" + url);

        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, (url != null && url.length() > 0) ? msg + " " + url : msg);
                    String appName = getAppName();
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, appName);

                    if (media != null && media.length() > 0) {
                        String packageName = mContext.getPackageName();
                        String authority = packageName + ".fileprovider";
                        Uri uri = FileProvider.getUriForFile(
                                mContext,
                                authority,
                                new File(media));
                        if (uri != null) {
                            Logger.debug(TAG, "Attempting to share photo with uri: " + uri);

                            //Whack the Amazon kindly
                            if (mParams.containsKey("amazon")) {
                                Logger.debug(TAG, "Applying amazon file sharing workaround.");
                                grantAllAppsReadPermission(mContext, uri);
                            }

                            sendIntent.setType("image/*");
                            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            // The read grant travels with the intent, so the chosen app can open
                            // the content uri without holding storage permissions.
                            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            Toast.makeText(mContext, "Error attaching photo to send: Permission Denied.", Toast.LENGTH_SHORT).show();
                            Logger.error(TAG, "Failed to resolve share uri for file: " + media);
                        }
                    }

                    // mContext was checked before this runnable was posted, so the chooser is
                    // normally not null here.
                    Intent chooserIntent = createCustomChooser(sendIntent, url);
                    mContext.startActivity(chooserIntent);
                } catch (Exception e) {
                    Logger.error(TAG, "Java::Exception sharing message " + e.getMessage());
                    Toast.makeText(mContext, "Error sharing message", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Grants read access on the uri to each installed package one at a time. It returns quietly on
     * a null context, uri or package manager.
     */
    private static void grantAllAppsReadPermission(
            final Context context, final Uri uri) {
        if (context == null || null == uri) return;
        PackageManager packMan = context.getPackageManager();
        if (null == packMan) return;
        List<ApplicationInfo> packInfos
                = packMan.getInstalledApplications(PackageManager.GET_META_DATA);
        for (final ApplicationInfo packInfo : packInfos) {
            context.grantUriPermission(packInfo.packageName, uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    /**
     * Builds an rfc822 send intent, so the chooser lists mail apps, with the recipient, attachment
     * and html flag all optional. An attachment that does not exist is skipped without notice. An
     * html body is turned into styled text by Html.fromHtml, and a plain body goes in as is.
     */
    public static void sendMail(final String to, final String subject, final String body, final String attachment, final boolean html) {
        if (mContext == null)
            return;
        Logger.debug(TAG, "Java::sendMail to=" + to + " attachment=" + attachment + " html=" + html);

        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("message/rfc822");

                    if (to != null && to.length() > 0) {
                        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {to});
                    }

                    if (attachment != null && attachment.length() > 0) {
                        // Create a mail attachment using the file provider
                        File attachmentFile = new File(attachment);
                        if (attachmentFile.exists()) {
                            String packageName = mContext.getPackageName();
                            String authority = packageName + ".fileprovider";
                            Uri uri = FileProvider.getUriForFile(mContext, authority, attachmentFile);
                            // The public copy and its file uri are used only when FileProvider
                            // returns null. When FileProvider throws, the catch turns that into a
                            // toast instead.
                            if (uri == null) {
                                String destPath = CoreActivity.copyFileToPublic(attachment);
                                attachmentFile = new File(destPath);
                                uri = Uri.fromFile(attachmentFile);
                            }
                            if (uri != null) {
                                //Whack the Amazon kindly
                                if (mParams.containsKey("amazon")) {
                                    Logger.debug(TAG, "Applying amazon file sharing workaround.");
                                    grantAllAppsReadPermission(mContext, uri);
                                }

                                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            }
                        }
                    }
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    if (html)
                        sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
                    else
                        sendIntent.putExtra(Intent.EXTRA_TEXT, body);

                    // The chooser always appears, even when only one mail app exists.
                    mContext.startActivity(Intent.createChooser(sendIntent, "Send Email"));
                } catch (Exception e) {
                    Logger.error(TAG, "Java::Exception creating email " + e.getMessage());
                    Toast.makeText(mContext, "Error creating email", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Wraps the intent in a chooser titled "Share to:". It returns null without an activity, and
     * startActivity then throws, which the caller's catch reports.
     */
    public static Intent createCustomChooser(Intent targetShareIntent, String url) {
        if (mContext == null)
            return null;

        //If this fails on device, the user does not have an application that can handle it
        return Intent.createChooser(targetShareIntent, "Share to:");
    }

    /**
     * Copies the photo to public storage first, then gives the message and the copied path to
     * SocialShareHelper. When the helper reports false, a toast says the app was not found. A null
     * media path comes back from copyFileToPublic as an empty string.
     */
    public static void shareMessageToTwitter(final String msg, final String media) {
        if (mContext == null)
            return;
        Logger.debug(TAG, "Java::shareMessageToTwitter: " + msg + " with photo: " + media);

        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Copy the photo to public storage
                    String destPath = copyFileToPublic(media);
                    SocialShareHelper.getInstance().initialize(mContext);
                    boolean posted = SocialShareHelper.getInstance().shareToTwitter(msg, destPath);
                    if (posted == false) {
                        Toast.makeText(mContext, "Twitter app not found.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "Java::Exception opening url " + e.getMessage());
                    Toast.makeText(mContext, "Error sharing with twitter", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Same flow as the method above, using the helper's other share target.
     */
    public static void shareMessageToFacebook(final String msg, final String media) {
        if (mContext == null)
            return;
        Logger.debug(TAG, "Java::shareMessageToFacebook: " + msg + " with photo: " + media);

        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Copy the photo to public storage
                    String destPath = copyFileToPublic(media);
                    SocialShareHelper.getInstance().initialize(mContext);
                    boolean posted = SocialShareHelper.getInstance().shareToFacebook(msg, destPath);
                    if (posted == false) {
                        Toast.makeText(mContext, "Facebook app was not found.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "Java::Exception opening url " + e.getMessage());
                    Toast.makeText(mContext, "Error sharing with facebook", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Returns the launch intent's data string and then clears both data and action, so a second
     * call returns "". Example: a first call after a link launch returns the uri text, and the
     * next call returns empty.
     */
    public static String getCustomURLData() {
        if (mContext == null || mContext.getIntent() == null || mContext.getIntent().getData() == null) {
            return "";
        }

        // Read the custom url data once, then clear it from the intent
        String starlink = mContext.getIntent().getDataString();
        mContext.getIntent().setData(null);
        mContext.getIntent().setAction("");

        return starlink;
    }

    // ============================================
    // Audio Playback Functions
    // ============================================

    // Handles incoming media control events
    public static class RemoteControlReceiver extends BroadcastReceiver {

        /**
         * Starts true and is flipped by registerRemoteControls and unregisterRemoteControls.
         * Because it is static, it applies to every receiver instance, however that instance was
         * created.
         */
        public static boolean ignoreRemoteEvents = true;

        /**
         * Used only to name the key in log lines. Codes it does not list become "UNKNOWN".
         */
        private String keyCodeName(int keyCode) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    return "PLAY_PAUSE";
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    return "STOP";
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    return "NEXT";
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    return "PREVIOUS";
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    return "PAUSE";
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    return "PLAY";
            }

            return "UNKNOWN";
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String intentAction = intent.getAction();
            if (intentAction == null)
                return;

            if (intentAction.equals(Intent.ACTION_MEDIA_BUTTON)) {
                KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (keyEvent == null) {
                    return;
                }
                // Only key-up events pass, so one press and release acts once instead of twice.
                if (keyEvent.getAction() != KeyEvent.ACTION_UP) {
                    return;
                }

                int keyCode = keyEvent.getKeyCode();
                String name = keyCodeName(keyCode);
                // Ignored events are still logged by name, which helps trace button presses that
                // arrive before registration.
                if (ignoreRemoteEvents) {
                    Logger.debug("CoreActivity.RemoteControlReceiver", "Ignoring remote media button event with name: " + name);
                } else {
                    Logger.debug("CoreActivity.RemoteControlReceiver", "Received remote media button event with name: " + name);
                    try {
                        // The play, pause, toggle, next, previous and stop codes each map to one
                        // native handler, and any other code does nothing.
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                handleRemoteToggleEvent();
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                handleRemotePauseEvent();
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PLAY:
                                handleRemotePlayEvent();
                                break;
                            case KeyEvent.KEYCODE_MEDIA_NEXT:
                                handleRemoteNextEvent();
                                break;
                            case KeyEvent.KEYCODE_MEDIA_STOP:
                                handleRemoteStopEvent();
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                                handleRemotePrevEvent();
                                break;

                            default:
                                break;
                        }
                    } catch (Exception e) {
                        Logger.error("CoreActivity.RemoteControlReceiver", "Error handling remote media button event: " + e.getMessage());
                    }
                }
            }
        }
    }

    //Remote event handling native methods
    public static native void handleRemoteToggleEvent();

    /**
     * These handlers are implemented in native code. The media button receiver, the session
     * callback and audio focus changes all report into them.
     */
    public static native void handleRemotePauseEvent();

    public static native void handleRemotePlayEvent();

    public static native void handleRemoteNextEvent();

    public static native void handleRemotePrevEvent();

    public static native void handleRemoteStopEvent();

    /**
     * Turns on receiver handling and, the first time only, builds the session helper with the
     * receiver component and a callback that maps session actions to the same native handlers.
     * Seek forward and seek backward are only logged. A repeat call while the helper exists only
     * clears the ignore flag again.
     */
    private static void registerRemoteControls() {
        if (!mParams.containsKey("mediaControls")) {
            return;
        }

        Logger.debug(TAG, "java::registerRemoteControls");
        RemoteControlReceiver.ignoreRemoteEvents = false;

        if (mediaSessionHelper == null) {
            ComponentName receiver = new ComponentName(mContext.getPackageName(), RemoteControlReceiver.class.getName());
            mediaSessionHelper = new MediaSessionHelper(mContext);
            mediaSessionHelper.setMediaButtonReceiver(receiver);
            mediaSessionHelper.setCallback(new MediaSessionHelper.MediaSessionCallback() {

                @Override
                public void onSeekForward() {
                    Logger.debug(TAG, "onSessionSeekForward");
                }

                @Override
                public void onPlay() {
                    Logger.debug(TAG, "OnSessionPlay");
                    handleRemotePlayEvent();
                }

                @Override
                public void onPause() {
                    Logger.debug(TAG, "onSessionPause");
                    handleRemotePauseEvent();
                }

                @Override
                public void onSeekBackward() {
                    Logger.debug(TAG, "onSessionSeekBackward");
                }

                @Override
                public void onStop() {
                    Logger.debug(TAG, "onSessionStop");
                    handleRemoteStopEvent();
                }

                @Override
                public void onNext() {
                    Logger.debug(TAG, "onSessionNext");
                    handleRemoteNextEvent();
                }

                @Override
                public void onTogglePlay() {
                    Logger.debug(TAG, "onSessionTogglePlay");
                    handleRemoteToggleEvent();
                }

                @Override
                public void onPrevious() {
                    Logger.debug(TAG, "onSessionPrevious");
                    handleRemotePrevEvent();
                }
            });
        }
    }

    /**
     * Sets the ignore flag, then releases the session before clearing its callback and dropping
     * it, so the next register call builds a fresh helper.
     */
    private static void unregisterRemoteControls() {
        if (!mParams.containsKey("mediaControls")) {
            return;
        }

        Logger.debug(TAG, "java::unregisterRemoteControls");
        RemoteControlReceiver.ignoreRemoteEvents = true;

        if (mediaSessionHelper != null) {
            mediaSessionHelper.release();
            mediaSessionHelper.setCallback(null);
            mediaSessionHelper = null;
        }
    }

    /**
     * Enabling asks for audio focus before registering the session. Disabling clears metadata and
     * the playing state while the helper still exists. Each of those steps rebuilds the
     * notification, so removeMediaNotification follows them. The session is torn down and focus
     * released last. If unregistering came first, the helper would be null and the session would
     * keep its old data.
     */
    public static void setMediaControlsEnabled(boolean enabled) {
        if (!mParams.containsKey("mediaControls")) {
            return;
        }

        Logger.debug(TAG, "java::setMediaControlsEnabled:" + enabled);
        if (enabled == true) {
            requestAudioFocus();
            registerRemoteControls();
        } else {
            //Clear our media metadata
            setMediaInfo("", "", "", "");
            setMediaStatePlaying(false);
            removeMediaNotification();

            unregisterRemoteControls();
            releaseAudioFocus();
        }
    }

    /**
     * Null fields become empty strings before reaching the session. The notification is refreshed
     * even when no session exists, in which case updateMediaNotification returns at once.
     */
    public static void setMediaInfo(String trackTitle, String trackArtist, String albumArt, String albumArtLarge) {
        if (!mParams.containsKey("mediaControls")) {
            return;
        }

        Logger.debug(TAG, "java::setMediaInfo"
                + " title:" + trackTitle
                + " artist:" + trackArtist
                + " albumArt: " + albumArt
                + " largeArt: " + albumArtLarge
        );

        if (mediaSessionHelper != null) {
            if (trackTitle == null) {
                trackTitle = "";
            }
            if (trackArtist == null) {
                trackArtist = "";
            }
            if (albumArt == null) {
                albumArt = "";
            }
            if (albumArtLarge == null) {
                albumArtLarge = "";
            }
            mediaSessionHelper.updateMetadata(trackTitle, trackArtist, albumArt, albumArtLarge);
        }

        updateMediaNotification();
    }

    public static void setMediaStatePlaying(boolean playing) {
        if (!mParams.containsKey("mediaControls")) {
            return;
        }

        Logger.debug(TAG, "java::setMediaStatePlaying: " + playing);
        if (mediaSessionHelper != null) {
            // true becomes 1 and false becomes 0 for setPlaybackState. The notification is then
            // rebuilt to match.
            int state = playing == true ? 1 : 0;
            mediaSessionHelper.setPlaybackState(state);
        }

        updateMediaNotification();
    }

    /**
     * Set on a transient focus loss when sounds are playing, and used up by the next full gain to
     * resume playback. It is read only while false, so repeated transient losses keep the first
     * reading.
     */
    private static boolean mMediaInterrupted = false;

    /**
     * Only LOSS, LOSS_TRANSIENT and GAIN change anything. Ducking and transient gains are only
     * logged. A permanent loss pauses and marks the session not playing but leaves
     * mMediaInterrupted unset, so a later gain does not resume playback.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        String name = "Unknown";
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                name = "AUDIOFOCUS_GAIN";
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                name = "AUDIOFOCUS_LOSS";
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                name = "AUDIOFOCUS_LOSS_TRANSIENT";
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                name = "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK";
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                name = "AUDIOFOCUS_GAIN_TRANSIENT";
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                name = "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK";
                break;
        }

        Logger.debug(TAG, "java::" + "AudioFocus changed to " + name + "(" + focusChange + ")");

        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            //Pause all media before focus is lost
            handleRemotePauseEvent();
            setMediaStatePlaying(false);
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            //Pause everything immediately
            if (mMediaInterrupted == false && soundMixer != null) {
                mMediaInterrupted = soundMixer.areSoundsPlaying();
            }
            Logger.debug(TAG, "java::Pausing audio for loss transient. Interrupted=" + mMediaInterrupted);
            handleRemotePauseEvent();
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            if (mMediaInterrupted) {
                Logger.debug(TAG, "java::Resuming audio from interruption.");
                handleRemotePlayEvent();
                mMediaInterrupted = false;
            }
        }
    }

    /**
     * The activity is the focus listener, so changes arrive in onAudioFocusChange. It returns
     * false without "mediaControls" and needs mContext to be set.
     */
    public static boolean requestAudioFocus() {
        if (!mParams.containsKey("mediaControls")) {
            return false;
        }

        Logger.debug(TAG, "java::Requesting Audio focus");
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Request permanent focus on the music stream
        int result = audioManager.requestAudioFocus(mContext,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        boolean granted = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        Logger.debug(TAG, "java::Audio Focus Granted: " + granted);
        return granted;
    }

    /**
     * abandonAudioFocus reports AUDIOFOCUS_REQUEST_GRANTED on success, so "granted" here means the
     * release succeeded. This needs mContext, which is why onDestroy calls it before clearing
     * mContext.
     */
    public static boolean releaseAudioFocus() {
        if (!mParams.containsKey("mediaControls")) {
            return false;
        }

        Logger.debug(TAG, "java::Releasing Audio Focus");
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.abandonAudioFocus(mContext);

        boolean granted = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        Logger.debug(TAG, "java::Audio Focus Released: " + granted);
        return granted;
    }

    /**
     * Posts the helper's notification under the fixed media id, or cancels that id when the helper
     * builds none. The activity's simple class name goes to the builder.
     */
    private static void updateMediaNotification() {
        if (mediaSessionHelper == null) {
            return;
        }

        String className = mContext != null ? mContext.getClass().getSimpleName() : null;
        final Notification notification = mediaSessionHelper.buildNotification(className);

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notification != null) {
            notificationManager.notify(MEDIA_NOTIFICATION_ID, notification);
        } else {
            notificationManager.cancel(MEDIA_NOTIFICATION_ID);
        }
    }

    /**
     * Needs mContext. It cancels only the media notification and leaves alarm notifications in
     * place.
     */
    private static void removeMediaNotification() {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(MEDIA_NOTIFICATION_ID);
    }

    /**
     * Set only through setPlatformHelper. Every use of it is guarded by a null check, so without a
     * helper those features do nothing.
     */
    private static ServiceBase mPlatformHelper = null;
    /**
     * false only when the defines hold "statusBar". The lifecycle hooks read it to decide whether
     * to apply immersive mode again.
     */
    protected static boolean fullscreen = true;

    /**
     * Forwards the key and salt to the helper's uploadData and does nothing without a helper.
     */
    protected void initLicensing(final String apiKey, final byte[] salt) {
        if (mPlatformHelper != null) {
            mPlatformHelper.uploadData(mContext, apiKey, salt);
        }
    }

    public static void initTracking() {
        if (mContext == null)
            return;

        mContext._initTracking();
    }

    /**
     * true applies the immersive flags to the decor view, and false clears every flag. onCreate,
     * onResume, onWindowFocusChanged, onKeyDown and onActivityResult apply the flags again when
     * fullscreen is set. Any exception is logged and not thrown.
     */
    private void setImmersiveMode(boolean bNoStatusBar) {
        try {
            Logger.debug(TAG, "Java::setImmersiveMode = " + bNoStatusBar);
            View v = getWindow().getDecorView();
            if (bNoStatusBar == true) {
                v.setSystemUiVisibility(getImmersiveUiFlags());
            } else {
                v.setSystemUiVisibility(0);
            }
        } catch (Exception e) {
            Logger.error(TAG, "Failed to set immersive mode: " + e.getMessage());
        }
    }

    /**
     * HIDE_NAVIGATION and FULLSCREEN hide both bars. The LAYOUT flags keep content laid out as if
     * the bars were gone, so it does not resize when they appear. IMMERSIVE_STICKY shows the bars
     * only briefly after an edge swipe.
     */
    private int getImmersiveUiFlags() {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    /**
     * Native code supplies the defines. onCreate parses them with parseParams, so they use the
     * same comma-separated key=value form as initApp's argument.
     */
    public native static String getDefines();

    public native static void dispatchPushNotification(String payload);

    public native static void dispatchCustomEvent(String payload);

    public native static String getSafeArea();

    /**
     * Parses "x,y,width,height" from native code into a rect whose right is x + width and whose
     * bottom is y + height. Example: "0,44,375,734" gives left 0, top 44, right 375 and bottom
     * 778. A null string or a field count other than four leaves the rect empty. A number that
     * fails to parse stops filling at that field, and the error is logged.
     */
    public static RectF getSafeAreaRectF() {
        RectF result = new RectF();
        try {
            String safeArea = getSafeArea();
            if (safeArea == null) {
                return result;
            }
            String[] elements = safeArea.split(",");
            if (elements.length != 4) {
                return result;
            }
            //Assign the rect values
            result.left = Float.parseFloat(elements[0]);
            result.top = Float.parseFloat(elements[1]);
            result.right = result.left + Float.parseFloat(elements[2]);
            result.bottom = result.top + Float.parseFloat(elements[3]);
        } catch (Exception ex) {
            Logger.error(TAG, "Failed to parse rect: " + ex.getMessage());
        }
        return result;
    }

    public static void initIAP() {
    }

    private void initLog() {
        if (mContext == null)
            return;

        // Only onCreate calls initLog, so a "log" key passed later through initApp does not turn
        // logging on.
        Logger.setEnabled(mContext, mParams.get("log") != null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys can make the system bars appear, so immersive mode is applied again before
        // the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Just force the refresh of immersive state on volume action
            if (fullscreen) {
                setImmersiveMode(true);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Splits on commas, then splits each item on '='. Example: "log,statusBar,analyticsId=abc"
     * stores log and statusBar with "" and analyticsId with "abc". "a=b=c" keeps only "b", and
     * "a=" stores "" because split drops trailing empty parts. An empty item from ",," stores the
     * empty key. A later value replaces an earlier one for the same key, and null input throws.
     */
    private static void parseParams(String rawParams) {
        //Split them
        String[] items = rawParams.split(",");
        for (int i = 0; i < items.length; ++i) {
            String[] kv = items[i].split("=");
            if (kv.length == 1) {
                //Key only, assume it to be true
                mParams.put(kv[0], "");
                Logger.verbose(TAG, "Java::initApp param: " + kv[0]);
            } else if (kv.length >= 2) {
                mParams.put(kv[0], kv[1]);
                Logger.verbose(TAG, "Java::initApp param: " + kv[0] + " = " + kv[1]);
            }
        }
    }

    /**
     * Hex-encodes the MD5 digest of the string's bytes in the platform default charset, giving 32
     * lowercase characters. It returns empty when MD5 is unavailable.
     */
    private static final String getMd5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF stops a negative byte from widening: -1 becomes "ff" instead
                // of "ffffffff". The loop below pads to two digits, so 0x0A becomes "0a".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (Exception e) {
            Logger.error(TAG, "MD5 is not available for hashing");
        }

        return "";
    }

    /**
     * Default ad hooks reached through the static bridges. They report no ad, zero height and not
     * paused, and they do nothing until a subclass overrides them.
     */
    protected float _getAdHeight() {
        return 0.0f;
    }

    protected String _getBannerName() {
        return "";
    }

    protected String _getInterstitialName() {
        return "";
    }

    protected boolean _haveAdInterstitial() {
        return false;
    }

    protected boolean _haveRewardedAdInterstitial() {
        return false;
    }

    protected boolean _isAdPaused() {
        return false;
    }

    protected void _setAdPaused(boolean pause) {

    }

    protected void _hideAdBanner() {
    }

    protected void _showAdBanner(String placement) {
    }

    protected void _initAdInterstitial(String placement) {
    }

    protected void _loadAdInterstitial() {

    }

    protected boolean _showAdInterstitial() {
        return false;
    }

    protected void _loadRewardedAdInterstitial() {
    }

    protected void _showRewardedAdInterstitial() {
    }


    protected void _initTracking() {
    }

    protected void _showConsentFormIfNeeded(boolean force) {
    }

    protected void _showMediationInfo() {
    }

    /**
     * Returns the helper's isSupported result, or false when no helper exists.
     */
    protected boolean isAppDisabled() {
        if (mPlatformHelper == null) {
            return false;
        }

        return mPlatformHelper.isSupported();
    }

    protected void checkLicense() {
        if (mPlatformHelper != null) {
            mPlatformHelper.onPause(mContext);
        }
    }

    protected void checkAppDisabled() {
        if (mPlatformHelper != null) {
            mPlatformHelper.onResume(mContext);
        }
    }

    /**
     * mContext and the stored notification id are set first. The defines are parsed before
     * super.onCreate, so fullscreen is known when the immersive flags are first applied. The
     * full-screen absolute layout is added after super.onCreate, so it sits on top of whatever
     * content that call set. Logging is turned on only at the end, so earlier log lines depend on
     * Logger's default state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        // Loading the next id lets removeNotifications reach alarms set in earlier launches. The
        // value is 1 when nothing was saved.
        notificationID = getSharedPreferences(NOTIFICATION_PREFS, Context.MODE_PRIVATE).getInt(NEXT_NOTIFICATION_ID, 1);

        Logger.debug(TAG, "Java::onCreate getDefines querying");
        String defines = getDefines();
        Logger.debug(TAG, "Java::onCreate getDefines = " + defines);
        // Keys from the defines, such as "statusBar", "log" and "mediaControls", steer the steps
        // below and the later lifecycle hooks, before initApp adds its own keys.
        parseParams(defines);

        //Keep the status bar when requested
        if (mParams.containsKey("statusBar")) {
            fullscreen = false;
        } else {
            fullscreen = true;
        }

        if (fullscreen) {
            this.setImmersiveMode(true);
        }

        super.onCreate(savedInstanceState);

        // Hook into view, extra layout
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT, 0, 0);
        mAccessoryViewContainer = new AbsoluteLayout(this);
        addContentView(mAccessoryViewContainer, params);

        Logger.debug(TAG, "Java::onCreate " + getWidthInPixels() + " x " + getHeightInPixels());
        // Keeps the screen on while this window is visible, whatever initApp decides about the
        // lock screen.
        mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //Init the component systems
        initLog();
        initFacebook(savedInstanceState);
        createAppDataDirectory(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Whatever was requested, this only logs whether read-external-storage is now held. A
        // location grant does not start the gps tracker here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionHelper.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Logger.debug(TAG, "READ_EXTERNAL_STORAGE permission granted for SoundMixer.");
        } else {
            Logger.error(TAG, "READ_EXTERNAL_STORAGE permission denied for SoundMixer.");
        }
    }

    /**
     * Prefers the app's external files folder and falls back to internal files when the external
     * one is missing or cannot be written. It makes sure the folder exists and puts an empty
     * .nomedia file in it so media scanners skip its contents. Failures are logged and never
     * thrown.
     */
    private void createAppDataDirectory(Context context) {
        File writeDir = context.getExternalFilesDir(null);
        if (writeDir == null || writeDir.canWrite() == false) {
            writeDir = context.getFilesDir();
        }

        try {
            if (!writeDir.exists()) {
                Logger.debug(TAG, "Creating app data directory at path: " + writeDir.getAbsolutePath());
                if (!writeDir.mkdirs()) {
                    Logger.error(TAG, "Failed to create app data directory at path: " + writeDir.getAbsolutePath());
                    return;
                }
            }

            File noMedia = new File(writeDir, ".nomedia");
            if (!noMedia.exists()) {
                Logger.debug(TAG, "Creating .nomedia file at path: " + noMedia.getAbsolutePath());
                if (!noMedia.createNewFile()) {
                    Logger.error(TAG, "Failed to create .nomedia file at path: " + noMedia.getAbsolutePath());
                }
            }
        } catch (Exception ex) {
            Logger.error(TAG, "Failed to register app data directory: " + ex.getMessage());
        }
    }

    /**
     * Empty here. initApp calls it directly without "firebase", and the remote-config callback
     * calls it with "firebase". A subclass can override it.
     */
    public void initAds() {

    }

    @Override
    protected void onDestroy() {
        // The mixer, downloader and tracker are set to null, so the next activity's initApp builds
        // new ones. Media controls and audio focus are torn down while mContext is still set, and
        // mContext is cleared just before super.onDestroy.
        Logger.debug(TAG, "Java::onDestroy");
        if (soundMixer != null) {
            soundMixer = null;
        }
        if (downloader != null) {
            downloader = null;
        }
        if (gpsTracker != null) {
            gpsTracker = null;
        }
        // The next activity registers its own session and asks for focus again.
        unregisterRemoteControls();
        releaseAudioFocus();

        mContext = null;
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        Logger.debug(TAG, "Java::onPause");
        // Pauses location updates while the activity is in the background. onResume resumes them.
        if (gpsTracker != null) {
            gpsTracker.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Resumes the tracker, enables media controls again, which requests focus and registers
        // the session when "mediaControls" is present, and applies immersive mode again, all
        // before super.onResume.
        Logger.debug(TAG, "Java::onResume");
        if (gpsTracker != null) {
            gpsTracker.resume();
        }
        if (mPlatformHelper != null) {
            mPlatformHelper.onStart(this);
        }
        if (mParams.containsKey("mediaControls")) {
            setMediaControlsEnabled(true);
        }
        if (fullscreen) {
            this.setImmersiveMode(true);
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        Logger.debug(TAG, "Java::onBackPressed");
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        Logger.debug(TAG, "Java::onStart");
        super.onStart();
        if (mPlatformHelper != null) {
            mPlatformHelper.onStop(this);
        }
    }

    @Override
    protected void onStop() {
        Logger.debug(TAG, "Java::onStop");
        super.onStop();
        if (mPlatformHelper != null) {
            mPlatformHelper.onRestart(this);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logger.debug(TAG, "Window Changed Focus = " + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        // Gaining focus, for example after a dialog or the notification shade closes, applies
        // immersive mode again. Losing focus changes nothing.
        if (hasFocus && fullscreen) {
            this.setImmersiveMode(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper sees the result first, immersive mode is applied again, and then
        // ActivityResults dispatches the result to its own handlers.
        Logger.debug(TAG, "Java::onActivityResult - " + requestCode);
        if (mPlatformHelper != null) {
            mPlatformHelper.onActivityResult(this, requestCode, resultCode, data);
        }

        if (fullscreen) {
            Logger.debug(TAG, "onActivityResult called setImmersiveMode");
            this.setImmersiveMode(true);
        }

        ActivityResults.dispatchActivityResult(this, requestCode, resultCode, data);
    }

    //Platform helpers
    protected void setPlatformHelper(ServiceBase helper) {
        mPlatformHelper = helper;
    }
}
