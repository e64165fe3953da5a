package com.zenvira.library;

import com.zenvira.cardcounter.free.R;

/**
 * Resource ids for the library's own dialog text, passed to AlertDialog.Builder by Utils.
 */
public final class LibraryStrings {
    public static final int ok = R.string.ok;
}
