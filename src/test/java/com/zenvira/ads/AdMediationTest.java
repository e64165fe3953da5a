/*
 * Drives the ad mediators through CoreActivity's static ad calls. It starts the activity with a
 * params string that names the mediator and its ad unit ids. Each test calls start, then idles the
 * main looper so loads, shows and dialogs complete. It reads the results from CoreActivity's
 * getters, the window's view tree, the consent shared preferences and the log. MaxUtils keeps its
 * initialized flag across activities, so tests that mean a fresh launch clear it with resetMaxInit
 * before start.
 */
package com.zenvira.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.ads.MaxAdView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.zenvira.library.AppTestBase;
import com.zenvira.library.CoreActivity;
import com.zenvira.library.Logger;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mediation.max.MaxUtils;

/**
 * The ad jobs as the game calls them: CoreActivity's static ad calls on a started CardCounter.
 */
public class AdMediationTest extends AppTestBase {
    /**
     * Params begin with the mediator's name, followed by key=value pairs; these give each mediator
     * only a banner id.
     */
    private static final String ADMOB = "admob,admobBannerId=admob-ban";
    private static final String MAX = "max,maxBannerId=max-ban";

    @Test
    public void admobBannerIsShownMeasuredNamedAndHidden() {
        start(ADMOB);
        // Before a banner is shown, a positive height is already reserved and the banner name is
        // the configured id.
        float reserved = CoreActivity.getAdHeight();
        assertTrue(reserved > 0);
        assertEquals("admob-ban", CoreActivity.getBannerName());

        CoreActivity.showAdBanner("main");
        // layout() advances the clock as well, so the banner is measured before its height is
        // read.
        layout();
        List<AdView> banners = views(AdView.class);
        assertEquals(1, banners.size());
        assertEquals(reserved, banners.get(0).getHeight(), 0);
        assertEquals(reserved, CoreActivity.getAdHeight(), 0);
        // While the banner is shown, its name is the view's class name and the reserved height
        // equals the view's measured height.
        assertEquals(AdView.class.getName(), CoreActivity.getBannerName());

        CoreActivity.hideAdBanner();
        idle();
        // Hiding removes the view from the window, and the name goes back to the configured id.
        assertTrue(views(AdView.class).isEmpty());
        assertEquals("admob-ban", CoreActivity.getBannerName());
    }

    @Test
    public void admobInterstitialIsLoadedThenShown() {
        // Without an interstitial id nothing is loaded.
        start(ADMOB);
        // The start above gave no interstitial id, so the load request leaves nothing ready.
        CoreActivity.loadAdInterstitial();
        idle();
        assertFalse(CoreActivity.haveAdInterstitial());

        // This restart adds an interstitial id, and the name reports that id until an ad loads.
        start(ADMOB + ",admobInterstitialPhoneId=admob-int");
        assertEquals("admob-int", CoreActivity.getInterstitialName());
        // Not ready yet: the show loads instead.
        CoreActivity.showAdInterstitial();
        idle();
        assertTrue(CoreActivity.haveAdInterstitial());
        assertEquals(InterstitialAd.class.getName(), CoreActivity.getInterstitialName());

        // Logging is turned on and the log cleared so that only this show's lines are compared.
        Logger.setEnabled(app, true);
        ShadowLog.clear();
        assertTrue(CoreActivity.showAdInterstitial());
        idle();
        assertEquals(List.of("AdMob interstitial ad opened", "AdMob interstitial ad impression",
                "AdMob interstitial ad closed"), logged("AdmobMediation"));
        // The shown ad is used up until the next one loads.
        assertFalse(CoreActivity.haveAdInterstitial());

        // So is one that fails to show, here in the background: the next show loads a new one.
        CoreActivity.showAdInterstitial();
        idle();
        // Pausing puts the activity in the background, so the show below fails and still uses up
        // the loaded ad.
        controller.pause();
        CoreActivity.showAdInterstitial();
        idle();
        assertFalse(CoreActivity.haveAdInterstitial());
        controller.resume();
        // After resuming, a show with nothing ready loads again instead.
        CoreActivity.showAdInterstitial();
        idle();
        assertTrue(CoreActivity.haveAdInterstitial());
    }

    @Test
    public void admobConsentFormAppliesTheAnswer() {
        start(ADMOB);
        CoreActivity.showConsentFormIfNeeded(true);
        // The first dialog is kept so the dialog of the next activity can be told apart from it.
        AlertDialog left = ShadowAlertDialog.getLatestAlertDialog();
        // The activity goes with the form open (as on rotation); the next one asks again.
        controller.destroy();
        start(ADMOB);
        CoreActivity.showConsentFormIfNeeded(true);
        assertNotSame(left, ShadowAlertDialog.getLatestAlertDialog());
        // The positive button stores PERSONALIZED in the mobileads_consent preferences.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("PERSONALIZED", consentStatus());
    }

    @Test
    public void maxAdsWorkAfterTheActivityIsCreatedAgain() throws Exception {
        String params = MAX + ",interstitial,maxInterstitialPhoneId=max-int";
        // The flag is cleared once, so the first start initializes MAX and the second reuses that.
        resetMaxInit();
        start(params);
        // A second start without a reset recreates the activity while MAX stays initialized, and
        // the ad calls must still work.
        start(params);
        CoreActivity.loadAdInterstitial();
        idle();
        assertTrue(CoreActivity.haveAdInterstitial());

        CoreActivity.showAdBanner("main");
        // Shown and hidden before the looper runs, the banner leaves no view behind.
        CoreActivity.hideAdBanner();
        idle();
        assertTrue(views(MaxAdView.class).isEmpty());
        // A later show still adds exactly one banner view.
        CoreActivity.showAdBanner("main");
        idle();
        assertEquals(1, views(MaxAdView.class).size());
    }

    @Test
    public void maxConsentDialogWaitsForTheChoiceOnceOnly() throws Exception {
        // With the default locale set to Germany, the MAX start shows a consent dialog. The
        // finally block restores the locale because it is JVM-wide.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            resetMaxInit();
            start(MAX);
            CoreActivity.showAdBanner("main");
            idle();
            // While the dialog is open, the banner waits and no view is added.
            assertTrue(views(MaxAdView.class).isEmpty());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            // The negative button gives NON_PERSONALIZED, and only then does the banner appear.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
            assertFalse(dialog.isShowing());
            assertEquals(1, views(MaxAdView.class).size());
            assertEquals("NON_PERSONALIZED", consentStatus());
            assertEquals("AppLovin", CoreActivity.getBannerName());

            // The choice set ads_max_consent_shown: the next launch asks no more.
            resetMaxInit();
            start(MAX);
            // No dialog opens this time; getLatestAlertDialog still returns the earlier one, which
            // is dismissed.
            assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            CoreActivity.showAdBanner("main");
            idle();
            assertEquals(1, views(MaxAdView.class).size());

            // The game may still ask for the form; its answer is applied as at launch.
            CoreActivity.showConsentFormIfNeeded(true);
            AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
            assertNotSame(dialog, forced);
            forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertFalse(forced.isShowing());
            // The positive answer sets both AppLovin's has_user_consent preference and the shared
            // consent status.
            assertTrue(app.getSharedPreferences("applovin_privacy", 0).getBoolean("has_user_consent", false));
            assertEquals("PERSONALIZED", consentStatus());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void mediatorIsChosenFromTheParams() {
        String both = ADMOB + "," + MAX;
        start(both);
        // With params for both mediators, AdMob is chosen.
        assertEquals("admob-ban", CoreActivity.getBannerName());

        // AdMob is preferred, but declines without its params.
        start(MAX);
        assertEquals("max-ban", CoreActivity.getBannerName());

        // With firebase in the params, the remote config value ads_mediation=max, read here from a
        // system property, overrides the AdMob preference.
        System.setProperty("remoteconfig.ads_mediation", "max");
        try {
            start("firebase," + both);
            assertEquals("max-ban", CoreActivity.getBannerName());
        } finally {
            // The property is cleared so later tests see no remote config value.
            System.clearProperty("remoteconfig.ads_mediation");
        }

        // No mediator is named, so the ad calls do nothing: the name stays empty, the height is 0
        // and no interstitial loads.
        start("interstitial");
        CoreActivity.showAdBanner("main");
        CoreActivity.loadAdInterstitial();
        idle();
        assertEquals("", CoreActivity.getBannerName());
        assertEquals(0, CoreActivity.getAdHeight(), 0);
        assertFalse(CoreActivity.haveAdInterstitial());
    }

    /**
     * Returns "" when no consent has been stored.
     */
    private String consentStatus() {
        return app.getSharedPreferences("mobileads_consent", 0).getString("consent_status", "");
    }

    /** MaxUtils initializes once per process; each launch here stands for a new process. */
    private static void resetMaxInit() throws Exception {
        // The flag is a private static field, so it is opened by reflection and set with a null
        // target.
        Field initialized = MaxUtils.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
    }

    private static void layout() {
        // Unlike idle(), idleFor moves the looper clock forward 100 ms, so posts delayed up to
        // then also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private <T extends View> List<T> views(Class<T> type) {
        // Searches the whole window from its decor view, depth-first, in child order.
        List<T> found = new ArrayList<>();
        collect(app.getWindow().getDecorView(), type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        // The view is added when it matches, and a matching group is still searched for nested
        // matches.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    private static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        // Keeps the messages logged under the tag, in order, dropping level and throwable.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
