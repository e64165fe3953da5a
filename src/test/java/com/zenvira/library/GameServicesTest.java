package com.zenvira.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The platform helper's game services, analytics, remote config and licence check, through
 * CoreActivity's static calls as the game makes them. The board and the award are string resources of the game.
 */
public class GameServicesTest extends AppTestBase {
    /** Signs in through the sign-in screen, whose result arrives through onActivityResult. */
    private void signIn(String displayName) {
        CoreActivity.loginGame("gplus", true);
        ShadowActivity.IntentForResult screen = shadowOf(app).getNextStartedActivityForResult();
        shadowOf(app).receiveResult(screen.intent, Activity.RESULT_OK,
                new Intent().putExtra("id", "p1").putExtra("displayName", displayName));
        idle();
    }

    @Test
    public void signedInPlayerScoresAndUnlocksUntilLoggedOff() {
        start("gplus,gameservices");
        assertFalse(CoreActivity.isGameAuthenticated("gplus"));
        signIn("Ann");
        assertTrue(CoreActivity.isGameAuthenticated("gplus"));
        assertEquals("Ann", CoreActivity.getGameUser("gplus"));
        assertEquals("p1", CoreActivity.getGameUserId("gplus"));

        CoreActivity.submitGameScore("gplus", "leaderboard_high_scores", 1200);
        idle();
        assertEquals("1200,Ann,0,gplus,p1,0,1\n", CoreActivity.getGameScores("gplus", "leaderboard_high_scores"));

        CoreActivity.submitGameAward("gplus", "first_win");
        CoreActivity.showGameAwards("gplus");
        idle();
        Intent awards = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals(List.of("first_win"), List.of(awards.getStringArrayExtra("unlocked")));

        CoreActivity.logoffGame("gplus", true);
        assertFalse(CoreActivity.isGameAuthenticated("gplus"));
        assertEquals("", CoreActivity.getGameScores("gplus", "leaderboard_high_scores"));
        assertEquals("", CoreActivity.getGameUser("gplus"));
        assertEquals("", CoreActivity.getGameUserId("gplus"));
    }

    @Test
    public void playerNamesThatCantBeListedAreRefusedOrReplaced() {
        start("gplus,gameservices");
        // A Play Games player always has a display name: a result without one is no sign-in.
        signIn(null);
        assertFalse(CoreActivity.isGameAuthenticated("gplus"));

        signIn("\u0007bell");
        CoreActivity.submitGameScore("gplus", "leaderboard_high_scores", 900);
        idle();
        String scores = CoreActivity.getGameScores("gplus", "leaderboard_high_scores");
        assertTrue(scores, scores.contains("900,Friend 1,0,gplus,p1,0,1\n"));
    }

    @Test
    public void signedInIsTheSignInAndBusyTheSignInScreen() {
        start("gplus,gameservices");
        GameServices.GameMatchState gplus = CoreActivity.gameServices.getMatchState("gplus");
        signIn("Ann");
        assertTrue(gplus.isSignedIn());
        assertFalse(CoreActivity.isGameBusy("gplus"));
        CoreActivity.logoffGame("gplus", true);
        CoreActivity.loginGame("gplus", true);
        assertTrue(CoreActivity.isGameBusy("gplus"));
        assertFalse(gplus.isSignedIn());
    }

    @Test
    public void signInWithoutPlayGamesIsRetriedTwiceThenLeft() {
        start("gplus,gameservices");
        CoreActivity.loginGame("gplus", true);
        int screens = 0;
        ShadowActivity.IntentForResult screen;
        while (screens < 5 && (screen = shadowOf(app).getNextStartedActivityForResult()) != null) {
            assertEquals(1005, screen.requestCode);
            screens++;
            shadowOf(app).receiveResult(screen.intent, Activity.RESULT_OK,
                    new Intent().putExtra("id", "p1").putExtra("displayName", "Ann").putExtra("games", false));
            idle();
        }
        assertEquals(3, screens);
        assertFalse(CoreActivity.isGameAuthenticated("gplus"));
    }

    @Test
    public void unknownServiceAndMatchesAnswerNeutralValues() {
        start("gplus,gameservices");
        CoreActivity.submitGameScore("other", "leaderboard_high_scores", 5);
        assertFalse(CoreActivity.isGameAuthenticated("other"));
        assertEquals("", CoreActivity.getGameScores("other", "leaderboard_high_scores"));
        assertEquals("", CoreActivity.getGameUser("other"));
        assertEquals(0, CoreActivity.getGameMatchCount("other"));
        // The Play Games service supports no matches.
        CoreActivity.findGameMatch("gplus");
        assertFalse(CoreActivity.canGameMatch("gplus"));
        assertFalse(CoreActivity.haveGameMatch("gplus"));
    }

    @Test
    public void analyticsHitsAreSentOnlyAfterInitAnalytics() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        try {
            start("store=play");
            CoreActivity.sendGAEvent("shop", "open", "menu");
            CoreActivity.initAnalytics("UA-1");
            CoreActivity.sendGAEvent("shop", "buy", "coins", 5);
            CoreActivity.sendGAView("menu");
            CoreActivity.sendGAMarketPurchase("t1", "coins_100", "coins", "100 coins", 0.99);

            List<String> hits = ShadowLog.getLogsForTag("GAv4").stream().map(log -> log.msg).collect(Collectors.toList());
            assertEquals(4, hits.size());
            assertTrue(hits.get(0), hits.get(0).contains("&tid=UA-1") && hits.get(0).contains("&ea=buy") && hits.get(0).contains("&ev=5"));
            assertTrue(hits.get(1), hits.get(1).contains("&t=screenview") && hits.get(1).contains("&cd=menu"));
            assertTrue(hits.get(2), hits.get(2).contains("&ti=t1") && hits.get(2).contains("&ta=play") && hits.get(2).contains("&tr=0.99"));
            assertTrue(hits.get(3), hits.get(3).contains("&ti=t1") && hits.get(3).contains("&ic=coins_100"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void containerStringsComeFromRemoteConfigOnlyWithFirebase() {
        System.setProperty("remoteconfig.ads_mediation", "max");
        try {
            start("");
            assertEquals("", CoreActivity.containerStringForKey("ads_mediation"));
            start("firebase");
            assertEquals("max", CoreActivity.containerStringForKey("ads_mediation"));
        } finally {
            System.clearProperty("remoteconfig.ads_mediation");
        }
    }

    @Test
    public void refusedLicenceSendsTheAppToItsStorePage() {
        start("");
        app.initLicensing("key", new byte[] {1});
        app.checkLicense();
        idle();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.zenvira.cardcounter.free", store.getDataString());
        assertTrue(app.isFinishing());
    }

    @Test
    public void resumingRebindsThePlayGamesService() {
        start("gplus,gameservices");
        controller.pause().stop();
        assertFalse(CoreActivity.isGameAvailable("gplus"));
        controller.resume();
        assertTrue(CoreActivity.isGameAvailable("gplus"));
    }
}
