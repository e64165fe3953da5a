/*
 * Launch activity of the app. It loads the native cardcounter library when the class loads, and in
 * onCreate it sets the platform helper and disables the virtual button before the base activity
 * initializes.
 */
package com.zenvira.cardcounter.free;

import android.os.Bundle;
import android.util.Log;

import com.zenvira.ads.AdMediationActivity;

import app.platform.GooglePlatformHelper;

public class CardCounter extends AdMediationActivity {
    private static final String TAG = "cardcounter";

    static {
        System.loadLibrary("cardcounter");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "Java::onCreate Initializing");
        setPlatformHelper(new GooglePlatformHelper());
        super.setEnableVirtualButton(false);
        super.onCreate(savedInstanceState);
        isTaskRoot();
    }
}
