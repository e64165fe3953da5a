package com.zenvira.library;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenvira.cardcounter.free.CardCounter;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts CardCounter as the launcher does (defines from CARDCOUNTER_DEFINES), then hands the
 * params to CoreActivity.initApp as the native game does when it starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<CardCounter> controller;
    protected CardCounter app;

    protected CardCounter start(String params) {
        CoreActivity.mParams.clear();
        controller = Robolectric.buildActivity(CardCounter.class).setup();
        app = controller.get();
        if (params != null) {
            assertTrue(CoreActivity.initApp(params));
        }
        idle();
        return app;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
