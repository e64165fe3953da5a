/*
 * Static helpers for an Android activity or context cover URL decoding, display metrics and
 * density, a device identifier, alert dialogs and toasts. Each helper catches its own exceptions,
 * logs them through Logger and falls back to a default: the source string, null metrics, a density
 * of 1.0, a random id, or nothing shown. getDensity builds on getResourceMetrics, and showAlert
 * builds on showAlertDialog.
 */
package com.zenvira.library;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.Toast;

import java.net.URLDecoder;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class Utils {
	static private final String TAG = "Utils";

	/**
	 * Decodes percent escapes and '+' as UTF-8; a malformed escape such as "%zz" throws, so the
	 * input comes back unchanged.
	 */
	public static String decodeUrl(String source) {
		String result = "";
		try {
			result = URLDecoder.decode(source, "UTF-8");
		} catch (Exception e) {
			Logger.error(TAG, "Failed to decode: " + source + ": " + e.getMessage());
			result = source;
		}
		return result;
	}

	/**
	 * Returns the metrics of the activity's default display, or null when the lookup throws.
	 */
	public static DisplayMetrics getWindowMetrics(Activity activity) {
		try {
			// Get the activity window metrics
			Display display = activity.getWindowManager().getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			return metrics;
		} catch (Exception e) {
			Logger.error(TAG, "Failed to lookup activity display metrics: " + e.getMessage());
		}
		return null;
	}

	public static float getDensity(Context context) {
		// Default density, if lookup fails 1.0f will be returned.
		float density = 1.0f;

		// Check if metrics can be found or not
		DisplayMetrics metrics = getResourceMetrics(context);
		if (metrics != null) {
			density = metrics.density;
		}

		// Return density
		return density;
	}

	/**
	 * Prefers the secure ANDROID_ID, then Build.SERIAL, and uses each only when it is non-null and
	 * non-empty.
	 */
	public static String getDeviceId(Context context) {
		try {
			String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (id != null && id.length() > 0)  return id;
			id = Build.SERIAL;
			if (id != null && id.length() > 0) return id;
		} catch (Exception e) {
			Logger.error(TAG, "Error fetching device id: " + e.getMessage());
		}
		// Reached when neither id is usable or a lookup throws; every such call makes a new random
		// UUID, so this result differs from call to call.
		return UUID.randomUUID().toString().toUpperCase();
	}
	
	/**
	 * Reads the metrics of the application resources rather than a window's, or returns null when
	 * the lookup throws.
	 */
	public static DisplayMetrics getResourceMetrics(Context context) {
		try {
			// Get the application resource metrics 
			return context.getResources().getDisplayMetrics();
		} catch (Exception e) {
			Logger.error(TAG, "Failed to lookup resource display metrics: " + e.getMessage());
		}
		return null;
	}

	public static void showAlert(Context context,String text) {
		showAlertDialog(context, "", text);
	} 

	/**
	 * Shows a titled message with one button labelled from LibraryStrings.ok; with a null context
	 * it logs and shows nothing.
	 */
	public static void showAlertDialog(Context context,String title, String message) {

		// Ensure the String values
		if (title == null) {
			title = "";
		}
		if (message == null) {
			message = "";
		}

		// Show the dialog
		try {
            if (context == null) {
				Logger.error(TAG, "Failed to display alert for error with Title: " + title + " Message: " + message + " Reason: null context.");
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setMessage(message);
			// With a null listener, pressing the button only dismisses the dialog.
			builder.setPositiveButton(LibraryStrings.ok, null);
			AlertDialog dialog = builder.create();
			dialog.show();
		} catch (Exception e) {
			Logger.error(TAG, "Failed to display alert for error with Title: " + title + " Message: " + message + " Reason: " + e.getMessage());
		}
	}

	/**
	 * A null context returns without logging; any exception from the toast is logged, not thrown.
	 */
	public static void showLongToast(Context context,String value) {
		if (context == null) return;

		// Wrap in a try/catch to be on the safe side
		try {
			Toast.makeText(context, value, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Logger.error(TAG, "Failed to show toast: " + e.getMessage());
		}
	}

	/**
	 * Works like showLongToast but uses the short display duration.
	 */
	public static void showToast(Context context,String value) {
		if (context == null) return;

		// Wrap in a try/catch to be on the safe side
		try {
			Toast.makeText(context, value, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Logger.error(TAG, "Failed to show toast: " + e.getMessage());
		}
	}

}
