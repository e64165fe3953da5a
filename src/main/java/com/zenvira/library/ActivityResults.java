package com.zenvira.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import storage.StorageFile;

/**
 * The sound folder: the user picks it in the system folder picker, and the app keeps read access
 * to it and remembers it across launches.
 */
public class ActivityResults {
    private static final String TAG = "ActivityResults";
    private static final int REQUEST_SOUND_FOLDER = 4242;
    private static final String PREFS = "ActivityResults";
    private static final String SOUND_FOLDER = "soundFolder";

    public static void refreshMediaSettings(Activity activity) {
        Logger.debug(TAG, "Opening the folder picker for the sound folder");
        activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_SOUND_FOLDER);
    }

    /**
     * Takes the picker's result; every other result is left alone.
     */
    public static void dispatchActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SOUND_FOLDER || resultCode != Activity.RESULT_OK) {
            return;
        }
        Uri folder = data.getData();
        Logger.debug(TAG, "Sound folder picked: " + folder);
        activity.getContentResolver().takePersistableUriPermission(folder, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(SOUND_FOLDER, folder.toString()).apply();
    }

    /**
     * Null until a folder has been picked.
     */
    public static StorageFile getSoundFolder(Activity activity) {
        String folder = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(SOUND_FOLDER, null);
        if (folder == null) {
            return null;
        }
        return StorageFile.fromTreeUri(activity, Uri.parse(folder));
    }
}
