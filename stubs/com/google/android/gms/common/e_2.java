package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' availability check. The stand-in services run in the app
 * itself, so they are always there: g answers ConnectionResult.SUCCESS.
 */
public class e_2 {
    private static final e_2 instance = new e_2();

    public static e_2 n() {
        return instance;
    }

    public int g(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
