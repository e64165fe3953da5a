package com.zenvira.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.Test;

/**
 * Starts the app in its host here and prints what that set up. Run it alone with the game's
 * defines and params: CARDCOUNTER_DEFINES=log CARDCOUNTER_PARAMS=soundmixer mvn -q test -Dtest=AppStartTest
 */
public class AppStartTest extends AppTestBase {
    @Test
    public void appStartsWithTheGameDefines() {
        String params = System.getenv("CARDCOUNTER_PARAMS");
        start(params == null ? "" : params);

        assertSame(app, CoreActivity.getActivityContext());
        assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(app));
        for (String define : System.getenv("CARDCOUNTER_DEFINES").split(",")) {
            assertEquals(true, CoreActivity.mParams.containsKey(define.split("=")[0]));
        }
        System.out.println("screen: " + CoreActivity.getWidthInPixels() + " x " + CoreActivity.getHeightInPixels());
        System.out.println("app: " + CoreActivity.getAppName() + " " + CoreActivity.getAppVersion());
        System.out.println("device id: " + CoreActivity.getDeviceID());
        System.out.println("params: " + CoreActivity.mParams);
    }
}
