/*
 * Shows one non-cancelable yes/no consent dialog at a time from an Activity. showConsentDialog
 * builds the dialog and keeps it in a static field. Each button handler records in AppPrefs that
 * consent was shown and reports 1 for yes or 0 for no to the optional callback. It then dismisses
 * the dialog and clears the field so a new one can be shown.
 */
package com.zenvira.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zenvira.library.Logger;

import app.prefs.AppPrefs;

public class ConsentUtils {
    /**
     * The dialog currently open, or null. Its owner activity is checked, so a dialog left behind
     * by a destroyed activity does not block a new one.
     */
    private static AlertDialog dialog = null;

    public interface ConsentCallback {
        void onConsentChoice(int choice);
    }

    private static void onPositiveClick(Context context, ConsentCallback callback, DialogInterface dialog, int which)
    {
        AppPrefs prefs = AppPrefs.getInstance(context);
        prefs.setBoolean("ads_max_consent_shown", true);
        if (callback != null) {
            callback.onConsentChoice(1);
        }
        dialog.dismiss();
        ConsentUtils.dialog = null;
    }

    private static void onNegativeClick(Context context, ConsentCallback callback, DialogInterface dialog, int which)
    {
        AppPrefs prefs = AppPrefs.getInstance(context);
        prefs.setBoolean("ads_max_consent_shown", true);
        if (callback != null) {
            callback.onConsentChoice(0);
        }
        dialog.dismiss();
        ConsentUtils.dialog = null;
    }

    public static void showConsentDialog(Context context, ConsentCallback callback)
    {
        // While a dialog is open on a live activity, further calls return without showing anything
        // or invoking their callback.
        if (dialog != null && !dialog.getOwnerActivity().isDestroyed()) {
            return;
        }

        // A dialog needs an Activity window. Any other context is logged and dropped without
        // calling the callback.
        if (!(context instanceof Activity)) {
            Logger.error("ConsentUtils", "ERROR: Consent Dialog must be shown from an Activity context.");
            return;
        }

        // Everything worked, proceed to present the consent dialog
        dialog = new AlertDialog.Builder(context)
                .setTitle(AdStrings.titleId)
                .setMessage(AdStrings.messageId)
                .setPositiveButton(AdStrings.positiveButtonId, (dialogInterface, which) -> onPositiveClick(context, callback, dialogInterface, which))
                .setNegativeButton(AdStrings.negativeButtonId, (dialogInterface, which) -> onNegativeClick(context, callback, dialogInterface, which))
                // Prevent user from dismissing the dialog by tapping outside or canceling it
                .setCancelable(false)
                .create();
        // Setting the owner lets the open-dialog check above test whether that activity has been
        // destroyed.
        dialog.setOwnerActivity((Activity) context);

        dialog.show();
    }
}
