package com.zenvira.library;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * PendingIntents made immutable, as API 31 and later require one of the mutability flags.
 */
public class PendingIntentFactory {

    /**
     * With explicit set, the intent is limited to this app's package, so a receiver declared in
     * the manifest gets it although the intent names an action only (implicit broadcasts reach no
     * manifest receiver from API 26). A cancel must build its intent the same way to match.
     */
    public static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags, boolean explicit) {
        if (explicit) {
            intent.setPackage(context.getPackageName());
        }
        return PendingIntent.getBroadcast(context, requestCode, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    public static PendingIntent create(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getActivity(context, requestCode, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }
}
