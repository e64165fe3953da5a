/*
 * Gates every log call on one static flag, so nothing is written until setEnabled turns it on, and
 * the setting applies to all callers at once. setEnabled does not read its context argument. Each
 * level method calls the matching android.util.Log method. The warn method and the log-prefixed
 * methods forward to those level methods, so the same flag governs them.
 */
package com.zenvira.library;

import android.content.Context;
import android.util.Log;

/**
 * The app's log. It writes to android.util.Log only while enabled; CoreActivity.initLog turns it
 * on when the "log" define is present.
 */
public class Logger {
    /**
     * Starts false, so messages logged before setEnabled are dropped rather than held back.
     */
    private static boolean enabled = false;

    public static void setEnabled(Context context, boolean value) {
        enabled = value;
    }

    public static void verbose(String tag, String message) {
        if (enabled) Log.v(tag, message);
    }

    public static void debug(String tag, String message) {
        if (enabled) Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        if (enabled) Log.i(tag, message);
    }

    public static void warning(String tag, String message) {
        if (enabled) Log.w(tag, message);
    }

    public static void warn(String tag, String message) {
        warning(tag, message);
    }

    public static void error(String tag, String message) {
        if (enabled) Log.e(tag, message);
    }

    public static void logDebug(String tag, String message) {
        debug(tag, message);
    }

    public static void logInfo(String tag, String message) {
        info(tag, message);
    }

    public static void logWarning(String tag, String message) {
        warning(tag, message);
    }

    public static void logError(String tag, String message) {
        error(tag, message);
    }
}
