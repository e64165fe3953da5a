/*
 * Maps the consent dialog's title, message and button labels to the app's string resource ids.
 */
package com.zenvira.ads;

import com.zenvira.cardcounter.free.R;

public final class AdStrings {
    public static final int titleId = R.string.consent_title;
    public static final int messageId = R.string.consent_message;
    public static final int positiveButtonId = R.string.consent_yes;
    public static final int negativeButtonId = R.string.consent_no;
}
