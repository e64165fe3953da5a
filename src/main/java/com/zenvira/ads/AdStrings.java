package com.zenvira.ads;

/**
 * Resource ids for the consent dialog text, passed to AlertDialog.Builder by ConsentUtils.
 */
public final class AdStrings {
    public static final int titleId = 2131886245;
    public static final int messageId = 2131886244;
    public static final int positiveButtonId = 2131886287;
    public static final int negativeButtonId = 2131886263;
}
