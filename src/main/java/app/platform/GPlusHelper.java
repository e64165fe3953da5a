/*
 * Process-wide singleton that wraps a GoogleGameHelper for Play Games sign-in, leaderboards,
 * achievements and player photos, caching results for a polling caller. setup must run first with
 * an Activity; resume and pause swap that Activity in and out, and most methods bail out while it
 * or the helper is missing. Readiness needs both a logged_in flag persisted in the "gplus"
 * SharedPreferences and the helper's live sign-in. Asynchronous results (sign-in, leaderboard
 * scores, photo downloads) land in fields and mark the instance dirty, which consumeUpdate hands
 * to the poller once; score and login results also dispatch custom events.
 */
package app.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.zenvira.library.CoreActivity;
import com.zenvira.library.DownloadManager;
import com.zenvira.library.Logger;
import com.zenvira.library.PrintableText;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GPlusHelper
{
    public static String clientId;
    /**
     * Edge size requested from the image server, appended as "?sz=" in fetchPhoto; it is static so
     * it can be set before any photo is fetched.
     */
    public static int photoSize = 512;
    /**
     * Passed to DownloadManager.requestImage together with the two photo paths.
     */
    public static int photoCacheSize = 64;
    private static GPlusHelper instance;
    private static int collectionType = 2;
    /* STATE DATA */
    private Activity activity;
    private GoogleGameHelper googleHelper;
    private DownloadManager imageLoader;
    /**
     * Set by logout, by both sign-in callbacks and by score completions. It is read and cleared
     * only through consumeUpdate.
     */
    private boolean dirty = false;
    private boolean ready = false;
    /**
     * Keyed by the caller's board key, not the resolved resource id. Each value is the
     * newline-separated CSV built in refreshScores.
     */
    private Map<String, String> scoresByBoard = new HashMap<>();
    /**
     * Maps player id to the name used in the score rows, including substituted "Friend N" names;
     * emptied on logout.
     */
    private Map<String, String> playerNames = new HashMap<>();
    private Map<String, String> awardsCache = new HashMap<>();

    public static void setCollectionType(int value)
    {
        collectionType = value;
    }

    /**
     * Synchronized lazy creation, so concurrent first calls share one instance.
     */
    public static synchronized GPlusHelper getInstance()
    {
        if (instance == null)
        {
            instance = new GPlusHelper();
        }
        return instance;
    }

    /**
     * Resolves a caller key to the string resource of the same name in the app package; for
     * example, key "high_scores" reads R.string.high_scores. getIdentifier returns 0 for an
     * unknown name, and getString(0) throws Resources.NotFoundException, which is caught. An
     * unknown key or a missing Activity therefore yields null.
     */
    private String getLeaderboardId(String key)
    {
        String value = null;
        if (activity != null)
        {
            try
            {
                String packageName = activity.getPackageName();
                Resources r = activity.getResources();
                int id = r.getIdentifier(key, "string", packageName);

                value = r.getString(id);
            }
            catch (Exception ex)
            {
                Logger.error("GPlusHelper", "Failed to look up leaderboard id: " + ex.getMessage());
            }
        }
        else
        {
            Logger.error("GPlusHelper", "Activity context is null, unable to fetch leaderboard id. Did you set the activity context?");
        }

        return value;
    }

    /**
     * Builds a path in the Activity's cache dir; for example, user "abc" gives
     * "<cacheDir>/gplus-abc-large.png". Its only caller, fetchPhoto, has already checked that the
     * Activity is not null.
     */
    private String getLargePhotoPath(String userId)
    {
        String cacheDir = activity.getCacheDir().getAbsolutePath() + File.separator;
        return cacheDir + "gplus-" + userId + "-large.png";
    }

    private String getSmallPhotoPath(String userId)
    {
        if (activity == null)
        {
            return "";
        }
        String cacheDir = activity.getCacheDir().getAbsolutePath() + File.separator;
        return cacheDir + "gplus-" + userId + "-small.png";
    }

    /**
     * Both conditions depend on state that pause clears: with activity null, isLoggedIn is false,
     * so readiness drops between pause and resume even if Google is still signed in.
     */
    public boolean isReady()
    {
        if (googleHelper == null)
        {
            Logger.error("GPlusHelper", "Google Helper is not configured, did you call setup?");
            return false;
        }

        // Ensure we are marked signed in and both the fw and google are in sync
        return isLoggedIn() && googleHelper.isSignedIn();
    }

    public boolean isPlayServicesAvailable()
    {
        if (activity == null)
        {
            Logger.error("GPlusHelper", "Activity context is null, did you call setup?");
            return false;
        }

        // Any status other than SUCCESS, such as missing, outdated or disabled Play Services,
        // counts as unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }

    public boolean isSignedIn()
    {
        return googleHelper != null && googleHelper.isSignedIn();
    }

    public boolean isBusy()
    {
        return googleHelper != null && googleHelper.isBusy();
    }

    /**
     * Folds the download manager's updated flag into dirty and clears both, so a photo download
     * and a score update arriving together produce a single true. The next call returns false
     * until something changes again.
     */
    public boolean consumeUpdate()
    {
        // Return true if dirty
        if (imageLoader != null && imageLoader.isDownloadUpdated())
        {
            dirty = true;
            imageLoader.clearUpdatedFlags();
        }
        boolean value = dirty;
        dirty = false;
        return value;
    }

    public void login(boolean allowUI)
    {
        if (googleHelper == null)
        {
            Logger.error("GPlusHelper", "Google Helper is not configured, did you call setup?");
            return;
        }

        Logger.info("GPlusHelper", "Login - allowUI = " + allowUI);
        // With UI allowed, sign-in is always attempted, posted to the UI thread. Without UI,
        // signIn(true) runs on the calling thread, and only if the persisted logged_in flag is
        // true, so after a logout nothing is attempted.
        if (allowUI)
        {
            CoreActivity.sendGAEvent("social", "gplus", "login: auth started");
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // This runs on the UI thread, where the caller cannot catch exceptions, so
                        // they are caught and logged here.
                        googleHelper.signIn(false);
                    }
                    catch (Exception ex)
                    {
                        Logger.error("GPlusHelper",  "Java::Exception Google Login: " + ex.getMessage());
                    }
                }
            });
        }
        else
        {
            if (isLoggedIn())
            {
                googleHelper.signIn(true);
            }
        }
    }

    public void logout(boolean silentMode)
    {
        if (googleHelper == null)
        {
            Logger.error("GPlusHelper", "Google Helper is not configured, did you call setup?");
            return;
        }

        CoreActivity.sendGAEvent("social", "gplus", "logout");
        // Clears the persisted flag as well as the Google session, so a later login(false) will
        // not restore the session. The cached scores and names are dropped, and dirty tells the
        // poller to re-read.
        googleHelper.signOut();
        setLoggedIn(false);
        scoresByBoard.clear();
        playerNames.clear();
        dirty = true;
    }

    public void refreshAll()
    {
    }

    public void refreshScores(String scoreType)
    {
        if (!isReady())
        {
            return;
        }

        // Final so the success listener can capture it; the score cache is keyed by this caller
        // key, not by boardId.
        final String board = scoreType;
        String boardId = getLeaderboardId(board);

        if (boardId != null && boardId.length() > 0)
        {
            if (googleHelper != null)
            {
                Logger.info("GPlusHelper", "Refreshing scores for " + board + " id: " + boardId);
                // The load is asynchronous and only a success listener is attached, so a failed
                // load leaves any earlier cached rows for this board in place.
                Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> task  = googleHelper.loadLeaderboardScores(boardId, 2, 3, 25, true);
                if( task != null)
                {
                    OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>> resultSuccess = new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>()
                    {
                        public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> scores)
                        {
                            LeaderboardsClient.LeaderboardScores allResults = scores.get();
                            Iterator<LeaderboardScore> iterator = allResults.getScores().iterator();

                            // Convert all the standard output to leaderboard format
                            int unnamedPlayer = 1;
                            StringBuilder data = new StringBuilder();
                            // The local player's id, compared case-insensitively with each row's
                            // score holder to fill the last column.
                            String myId = googleHelper.getPlayerId();

                            while (iterator.hasNext())
                            {
                                LeaderboardScore next = iterator.next();
                                Player player = next.getScoreHolder();
                                String playerId = player.getPlayerId();
                                String displayName = player.getDisplayName();

                                // If our player is unnamed, we assign a friendly "Friend N" name to the player and store it
                                if (!PrintableText.isPrintable(displayName))
                                {
                                    // The counter advances only for unprintable names: if rows 2
                                    // and 5 are unnamed, they become "Friend 1" and "Friend 2".
                                    displayName = "Friend " + (unnamedPlayer++);
                                }

                                // Create data for the string
                                // score,name,0,gplus,playerid,0,ismylocalplayer
                                int isMine = myId.equalsIgnoreCase(playerId) ? 1 : 0;
                                // For raw score 1200, name Alex and id p1 matching myId, the row
                                // is "1200,Alex,0,gplus,p1,0,1" followed by a newline; both 0
                                // fields are constants.
                                data.append(next.getRawScore());
                                data.append(",");
                                data.append(displayName + ",");
                                data.append(0);
                                data.append(",");
                                data.append("gplus,");
                                data.append(playerId + ",");
                                data.append(0);
                                data.append(",");
                                data.append(isMine);
                                data.append("\n");

                                // Cache the player name
                                playerNames.put(playerId, displayName);

                                // Fetch a photo and cache it
                                fetchPhoto(player);
                            }
                            String output = data.toString();
                            Logger.info("GPlusHelper","Retrieved scores for " + board + ": "+ output);

                            // The text is stored before release(), which frees the score buffer;
                            // allResults must not be read after that. Setting dirty and
                            // dispatching notificationScores let a poller or a listener then call
                            // getScores(board).
                            scoresByBoard.put(board, output);
                            allResults.release();
                            dirty = true;

                            // Broadcast a notification that scores are ready
                            CoreActivity.dispatchCustomEvent("GameServices::notificationScores");
                        }
                    };
                    task.addOnSuccessListener(resultSuccess);
                }
            }
            else
            {
                Logger.error("GPlusHelper",  "Google Helper is not configured, did you call setup?");
            }
        }
        else
        {
            Logger.error("GPlusHelper",  "Failed to retrieve leaderboard id");
        }
    }

    public void sendMatchUpdate(String type, String matchId, String data, String state, String userId)
    {
    }

    public void acceptInvitation(String systemId)
    {
    }

    public void setup(final Activity activity)
    {
        this.activity = activity;
        this.googleHelper = new GoogleGameHelper();
        // Calling setup again replaces the helper and its callbacks. The Activity stored here is
        // used for every later resource, preference and cache lookup until pause clears it.
        this.googleHelper.initialize(this.activity, new GoogleGameHelper.SignInCallback()
        {
            @Override
            public void onSignedIn()
            {
                CoreActivity.sendGAEvent("social", "gplus", "login: auth succeeded");
                Logger.info("GPlusHelper", "Sign in succeeded.");
                // Persists logged_in so that isReady and later silent logins see the session; this
                // does nothing if the Activity is null when the callback arrives.
                setLoggedIn(true);

                // Queue a player photo refresh
                Player player = googleHelper.getPlayer();
                if (player != null)
                {
                    // Queues the signed-in player's own photo so it is cached before any
                    // leaderboard fetch.
                    fetchPhoto(player);
                }

                // Notify the events
                dirty = true;
                CoreActivity.dispatchCustomEvent("GameServices::notificationLogin");
            }

            @Override
            public void onSignInFailed()
            {
                CoreActivity.sendGAEvent("social", "gplus", "login: auth failed");

                Logger.info("GPlusHelper", "Sign in failed.");
                // Clears the persisted flag, so the next login(false) does nothing. No login event
                // is dispatched on failure; only dirty is set.
                setLoggedIn(false);
                dirty = true;
            }
        });
    }

    public void showMatches()
    {
    }

    public void showAwards()
    {
        if (!isReady())
        {
            return;
        }

        if (activity == null)
        {
            Logger.error("GPlusHelper", "Activity context is null, unable show awards UI. Did you set the activity context?");
            return;
        }

        if (googleHelper != null)
        {
            googleHelper.showAchievements();
        }
        else
        {
            Logger.error("GPlusHelper", "Google Helper is not configured, did you call setup?");
        }
    }

    public void showLeaderboard(String id)
    {
        if (!isReady())
        {
            return;
        }

        if (activity == null)
        {
            Logger.error("GPlusHelper", "Activity context is null, unable show awards UI. Did you set the activity context?");
            return;
        }

        if (googleHelper != null)
        {
            String leaderBoardId = null;
            // A null or empty id asks the helper for all leaderboards; any other id is resolved
            // through getLeaderboardId, as in submitScore and refreshScores.
            if (id != null && id.length() > 0)
            {
                leaderBoardId = getLeaderboardId(id);
                Logger.info("GPlusHelper", "Showing scores for leaderboard: " + id);
                googleHelper.showLeaderboard(leaderBoardId);
            }
            else
            {
                Logger.info("GPlusHelper", "Showing all available leaderboards");
                googleHelper.showLeaderboard(null);
            }
        }
        else
        {
            Logger.error("GPlusHelper", "Google Helper is not configured, did you call setup?");
        }
    }

    public void unlockAward(String awardId)
    {
        if (!isReady())
        {
            return;
        }

        // A failed lookup is logged and nothing is unlocked.
        String unlockId = getAwardId(awardId);
        if (unlockId != null && unlockId.length() > 0)
        {
            if (googleHelper == null)
            {
                Logger.error("GPlusHelper",  "Google Helper is not configured, did you call setup?");
                return;
            }

            Logger.info("GPlusHelper", "Unlocking achievement for award: " + unlockId);
            googleHelper.unlockAchievement(unlockId);
        }
        else
        {
            Logger.error("GPlusHelper",  "Failed to retrieve id for award: " + awardId);
        }
    }

    public void submitScore(String scoreType, int score)
    {
        if (!isReady())
        {
            return;
        }

        final String board = scoreType;
        String boardId = getLeaderboardId(board);

        if (boardId != null && boardId.length() > 0)
        {
            if (googleHelper == null)
            {
                Logger.error("GPlusHelper",  "Google Helper is not configured, did you call setup?");
                return;
            }

            Logger.info("GPlusHelper", "Submitting score of " + score + " to " + board + ": " + boardId);
            // Widened to long for the Play Games API. The analytics event below is sent as soon as
            // the request is issued, not after it succeeds.
            long value = score;
            googleHelper.submitScore(boardId, value).addOnSuccessListener(new OnSuccessListener<ScoreSubmissionData>()
            {
                @Override
                public void onSuccess(ScoreSubmissionData result)
                {
                    // Reload the board so the new score shows up
                    dirty = true;
                    // Re-fetches the board so scoresByBoard includes the new score. refreshScores
                    // checks isReady again, so a pause in between drops the refresh.
                    refreshScores(board);
                }
            });
            CoreActivity.sendGAEvent("social", "gplus", "score", value);
        }
        else
        {
            Logger.error("GPlusHelper",  "Failed to retrieve leaderboard id for " + board);
        }
    }

    public void clearCache()
    {
    }

    public void fetchPhoto(Player player)
    {
        if (activity == null)
        {
            Logger.error("GPlusHelper",  "GPlus: unable to fetch user's photo, activitycontext is null. Are you calling setup?");
            return;
        }

        if (player == null)
        {
            Logger.error("GPlusHelper", "GPlus: unable to fetch user's photo. player is null.");
            return;
        }

        String userId = player.getPlayerId();
        if (userId != null)
        {
            String largePath = getLargePhotoPath(userId);
            String smallPath = getSmallPhotoPath(userId);
            File large = new File(largePath);
            File small = new File(smallPath);

            // A download is skipped only when both cached files exist; if just one exists, both
            // are requested again.
            if (large.exists() && small.exists())
            {
                return;
            }

            String picUrlString = player.getHiResImageUrl();
            // A null or empty hi-res URL falls back to the icon URL; if that is null too, nothing
            // is fetched.
            if (picUrlString == null || picUrlString.length() == 0)
            {
                picUrlString = player.getIconImageUrl();
            }

            if (picUrlString != null)
            {
                // Remove any previous sz= argument
                int szIndex = picUrlString.indexOf("?sz=");
                // For example, "x?sz=96" is cut to "x" and then becomes "x?sz=512" with the
                // default photoSize; anything after "?sz=" is dropped along with it.
                if (szIndex >= 0)
                {
                    picUrlString = picUrlString.substring(0, szIndex);
                }

                // Setup if not ready
                if (imageLoader == null)
                {
                    // Created lazily on the first photo request and then reused; consumeUpdate
                    // checks it only once it exists.
                    this.imageLoader = new DownloadManager(this.activity);
                    this.imageLoader.resetOnFinish = true;
                }

                // Create URL
                String imageUrl = picUrlString + "?sz=" + photoSize;
                Logger.info("GPlusHelper", "GPlus: Fetching photo for user: " + userId + " from url: " + imageUrl);
                imageLoader.requestImage(imageUrl, largePath, smallPath, photoCacheSize, "GameServices::notificationPhoto");
            }
        }
        else
        {
            Logger.error("GPlusHelper", "GPlus: unable to fetch user's photo, user id is null.");
        }
    }

    public String getAwardId(String key)
    {
        String value = null;
        if (activity != null)
        {
            try
            {
                String packageName = activity.getPackageName();
                Resources r = activity.getResources();
                // Award keys get an "achievement_" prefix; for example, key "first_win" reads
                // R.string.achievement_first_win. As with leaderboards, an unknown name throws
                // inside the try and yields null.
                int id = r.getIdentifier("achievement_" + key, "string", packageName);

                value = r.getString(id);
            }
            catch (Exception ex)
            {
                Logger.error("GPlusHelper", "Failed to look up achievement id: " + ex.getMessage());
            }
        }
        else
        {
            Logger.error("GPlusHelper", "Activity context is null, unable to fetch award id for " + key + ". Did you set the activity context?");
        }

        return value;
    }

    /**
     * Player id, score, user name and account name return fixed defaults here; the bridge never
     * reaches them because it gates them on supportsRealtime.
     */
    public String getPlayerId()
    {
        return "";
    }

    public int getScore()
    {
        return 0;
    }

    public String getUserName()
    {
        return "";
    }

    /**
     * Returns the last CSV stored by refreshScores for this key, or "" if that board was never
     * refreshed or was cleared by logout.
     */
    public String getScores(String type)
    {
        Logger.info("GPlusHelper", "Getting scores for leaderboard: " + type);

        String data = scoresByBoard.get(type);
        if (data == null)
        {
            Logger.warn("GPlusHelper", "Scores not found for leaderboard " + type);
            data = "";
        }
        else
        {
            Logger.info("GPlusHelper", "Retrieved scores for leaderboard: " + type + " data: " + data);
        }
        return data;
    }

    public String getAccountName()
    {
        return "";
    }

    public String getAccessToken()
    {
        if (!isReady())
        {
            return "";
        }

        if (googleHelper == null)
        {
            Logger.error("GPlusHelper", "Google Helper is not configured, did you call setup?");
            return "";
        }

        return googleHelper.getPlayerDisplayName();
    }

    public String getServerAuthCode()
    {
        if (!isReady())
        {
            return "";
        }

        if (googleHelper == null)
        {
            Logger.error("GPlusHelper", "Google Helper is not configured, did you call setup?");
            return "";
        }

        return googleHelper.getPlayerId();
    }

    /**
     * Forwarded from the host Activity's result handler. false means the helper did not handle the
     * result or setup has not run, so the caller can process it itself.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        Logger.info("GPlusHelper", "handleOnActivityResult reqCode = " + requestCode + " resultCode = " + resultCode + " data = " + data);

        if (googleHelper == null)
        {
            Logger.error("GPlusHelper", "Google Helper is not configured, did you call setup?");
            return false;
        }
        return googleHelper.onActivityResult(requestCode, resultCode, data);
    }

    public void resume(Activity activity)
    {
        // The Activity is stored before onStart, so any readiness or preference reads triggered by
        // the restart use it.
        this.activity = activity;
        if (googleHelper == null)
        {
            Logger.error("GPlusHelper", "Google Helper is not configured, did you call setup?");
            return;
        }
        googleHelper.onStart();
    }

    public void pause()
    {
        // Nulls the Activity first. Until resume supplies a new one, isReady and isLoggedIn return
        // false, setLoggedIn does nothing and fetchPhoto refuses.
        this.activity = null;
        if (googleHelper == null)
        {
            Logger.error("GPlusHelper", "Google Helper is not configured, did you call setup?");
            return;
        }
        googleHelper.onStop();
    }

    public void reset()
    {
    }

    /**
     * The realtime, turn-based, awards-UI and leaderboards-UI flags are all false, so the matching
     * bridge guards fail.
     */
    public boolean supportsRealtime()
    {
        return false;
    }

    public boolean supportsTurnBased()
    {
        return false;
    }

    public boolean canShowAwards()
    {
        return false;
    }

    public boolean canShowLeaderboards()
    {
        return false;
    }

    //----------------------------------------------------------------------------------------//

    private boolean isLoggedIn()
    {
        // False without an Activity or before any setLoggedIn. The flag survives process restarts
        // because it is kept in SharedPreferences.
        boolean result = false;
        if(activity != null)
        {
            result = activity.getSharedPreferences("gplus", Context.MODE_PRIVATE).getBoolean("logged_in", false);
        }

        return result;
    }

    private void setLoggedIn(boolean value)
    {
        if (activity == null)
        {
            return;
        }
        // apply() writes to disk asynchronously, but the in-memory preferences update at once, so
        // an isLoggedIn call right after sees the new value.
        activity.getSharedPreferences("gplus", Context.MODE_PRIVATE).edit().putBoolean("logged_in", value).apply();
    }
}
