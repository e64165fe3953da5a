/*
 * Checks the CoreActivity static calls the native game makes at start, for device facts and for
 * files. These cover initApp's params parsing and which components it creates, and activateApp's
 * interstitial preload. They also cover the device, screen and safe-area getters under a fixed
 * Robolectric qualifier, and the path, copy and publish calls on real files in the app's
 * directories. Each test starts the activity through AppTestBase and compares the calls with what
 * Android or the file system reports.
 */
package com.zenvira.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.RectF;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.zenvira.cardcounter.free.CardCounter;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

/** initApp, the device facts and the file calls, as the native game makes them. */
public class DeviceAndFilesTest extends AppTestBase {

    @Test
    public void initAppParsesParamsAndCreatesOnlyTheNamedComponents() {
        // Destroying an activity drops the components that earlier tests left in the statics.
        Robolectric.buildActivity(CardCounter.class).setup().destroy();
        // Params are comma-separated. A bare name maps to "", and a value keeps only the text up
        // to a second "=", so deck=a=b gives "a".
        start("log,gps=1,deck=a=b");
        assertEquals("", CoreActivity.mParams.get("log"));
        assertEquals("1", CoreActivity.mParams.get("gps"));
        assertEquals("a", CoreActivity.mParams.get("deck"));
        // gps=1 created the gps component, so "get" answers something other than -1.0.
        assertTrue(CoreActivity.gps("get") != -1.0f);
        // Without soundmixer and downloader, sound status stays 0 and the downloads list stays
        // empty.
        CoreActivity.setupSound("absent.wav");
        assertEquals(0, CoreActivity.getSoundStatus("absent.wav"));
        String dest = new File(app.getCacheDir(), "x").getPath();
        CoreActivity.requestDownload("nowhere", dest);
        assertEquals("", CoreActivity.getDownloads());

        // A second initApp adds components to the running app.
        assertTrue(CoreActivity.initApp("soundmixer,downloader"));
        CoreActivity.setupSound("absent.wav");
        // With the mixer present, the missing file now reports STATE_ERROR.
        assertEquals(SoundMixer.STATE_ERROR, CoreActivity.getSoundStatus("absent.wav"));
        // A malformed URL fails in the worker without touching the network.
        CoreActivity.requestDownload("nowhere", dest);
        // Only the tail of the line, the URL, is checked; the failure status before it is not.
        assertTrue(CoreActivity.getDownloads().endsWith(",nowhere\n"));
    }

    @Test
    public void activateAppPreloadsAnInterstitialOnlyWhenAsked() {
        start("admob,admobBannerId=banner-1,admobInterstitialPhoneId=inter-1");
        // Without the interstitial param, activateApp loads nothing even though an id is set.
        CoreActivity.activateApp();
        idle();
        assertFalse(CoreActivity.haveAdInterstitial());

        // Adding interstitial afterwards is enough for the next activateApp to preload one.
        CoreActivity.initApp("interstitial");
        CoreActivity.activateApp();
        idle();
        assertTrue(CoreActivity.haveAdInterstitial());
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp-xhdpi")
    public void deviceFactsDescribeThisDevice() {
        start("log");
        String id = CoreActivity.getDeviceID();
        // The id is 32 lowercase hex characters and stays the same across calls.
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        assertEquals(id, CoreActivity.getDeviceID());
        assertEquals(Build.MODEL, CoreActivity.getDeviceModel());
        assertEquals(Build.VERSION.RELEASE, CoreActivity.getDeviceVersion());
        assertEquals("CardCounter", CoreActivity.getAppName());
        assertEquals("1.0", CoreActivity.getAppVersion());
        // CARDCOUNTER_SAFE_AREA is "10,44,375,734" (x, y, width, height) in the surefire run.
        assertEquals(new RectF(10, 44, 385, 778), CoreActivity.getSafeAreaRectF());

        // At xhdpi the scale is 2, so 400 by 800 dp becomes 800 by 1600 px.
        assertEquals(2.0f, CoreActivity.getScale(), 0.0f);
        assertEquals(800, CoreActivity.getWidthInPixels());
        assertEquals(1600, CoreActivity.getHeightInPixels());
        assertFalse(CoreActivity.isTablet()); // 2.5 x 5 inches
        // At mdpi 800 by 1280 px over 160 dpi is 5 by 8 inches.
        RuntimeEnvironment.setQualifiers("w800dp-h1280dp-mdpi");
        assertTrue(CoreActivity.isTablet()); // 5 x 8 inches

        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        // PHONE_TYPE_NONE counts as no phone, while a SIP phone counts as available.
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertFalse(CoreActivity.isPhoneAvailable());
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_SIP);
        assertTrue(CoreActivity.isPhoneAvailable());
    }

    @Test
    public void filesAreFoundCopiedAndMadePublic() throws Exception {
        start("log");
        String writePath = CoreActivity.getWritePath();
        // Both paths end in "/", so callers can append a file name directly.
        assertEquals(app.getFilesDir().getAbsolutePath() + "/", writePath);
        assertEquals(app.getCacheDir().getAbsolutePath() + "/", CoreActivity.getCachePath());

        // More than one 1 KB copy chunk.
        byte[] data = new byte[2500];
        // The bytes wrap past 127, so the content varies within and across the 1 KB chunks.
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        File src = new File(writePath + "deck.dat");
        Files.write(src.toPath(), data);
        assertTrue(CoreActivity.fileExists(src.getPath()));
        assertFalse(CoreActivity.fileExists(writePath + "none.dat"));

        String copy = CoreActivity.getCachePath() + "deck.dat";
        // A successful copy returns the destination path, while a missing source returns the
        // source path.
        assertEquals(copy, CoreActivity.performCopy(src.getPath(), copy));
        assertArrayEquals(data, Files.readAllBytes(new File(copy).toPath()));
        assertEquals(writePath + "none.dat", CoreActivity.performCopy(writePath + "none.dat", copy));

        ShadowApplication shadowApp = shadowOf(app.getApplication());
        // Without write permission copyFileToPublic returns the source path unchanged. With it,
        // the file is copied under Android/data/<package>/ on external storage.
        shadowApp.denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(src.getPath(), CoreActivity.copyFileToPublic(src.getPath()));
        shadowApp.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File external = Environment.getExternalStorageDirectory();
        File published = new File(external, "Android/data/com.zenvira.cardcounter.free/deck.dat");
        assertEquals(published.getAbsolutePath(), CoreActivity.copyFileToPublic(src.getPath()));
        assertArrayEquals(data, Files.readAllBytes(published.toPath()));

        String pictures = CoreActivity.getPublicSavePath();
        // The Pictures directory under external storage exists once the path has been asked for.
        assertEquals(external.getAbsolutePath() + "/Pictures/", pictures);
        assertTrue(new File(pictures).isDirectory());
    }
}
