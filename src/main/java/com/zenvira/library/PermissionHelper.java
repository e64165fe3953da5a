package com.zenvira.library;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionHelper {

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks the system for the permission; the answer arrives at the activity's
     * onRequestPermissionsResult under requestCode. titleId and messageId would name rationale
     * strings; gps passes 0 for both, so no rationale is shown.
     */
    public static void requestPermission(Activity activity, String permission, int requestCode, int titleId, int messageId) {
        ActivityCompat.requestPermissions(activity, new String[] {permission}, requestCode);
    }
}
