/*
 * Wraps Google Play Games sign-in, player lookup, leaderboards and achievements for one activity.
 * initialize must run first: it builds the sign-in client and restores the last signed-in account.
 * Silent sign-in and the interactive flow (request 1005, finished in onActivityResult) both end in
 * onSignInResult. That method builds the per-account clients and fetches the current player.
 * isSignedIn holds only once the account, its permissions and the player are all present. API
 * failures go through handleSignInError, which retries sign-in, launches resolutions or shows one
 * error dialog at a time, while the busy flag tracks requests that are in flight.
 */
package app.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.zenvira.library.Logger;
import com.zenvira.library.PrintableText;

public class GoogleGameHelper {
    /**
     * Receives the outcome of sign-in attempts through notifySignInResult. It may be null, in
     * which case results are dropped.
     */
    public interface SignInCallback
    {
        /**
         * Called only after both the account and the current player were obtained.
         */
        void onSignedIn();
        /**
         * Called when the account task yields no account, when the player fetch completes without
         * a player, or when the sign-in activity (request 1005) returns a non-OK result.
         */
        void onSignInFailed();
    }

    /**
     * Set by initialize and used as the context for the clients, the error dialog and every
     * startActivityForResult call.
     */
    private Activity activity;
    private GoogleSignInClient signInClient;
    private SignInCallback callback;
    /**
     * Restored from the last signed-in account in initialize, replaced in onSignInResult and
     * cleared by signOut. A restored account alone does not make isSignedIn true, because the
     * player is still null.
     */
    private GoogleSignInAccount account;
    /**
     * These four clients are created together for each new account in onSignInResult. signOut
     * clears all of them except playersClient, which stays until the next successful sign-in
     * replaces it.
     */
    private EventsClient eventsClient;
    private LeaderboardsClient leaderboardsClient;
    private AchievementsClient achievementsClient;
    private PlayersClient playersClient;

    /**
     * The last condition checked by isSignedIn, so every public game call is gated on the player
     * fetch having succeeded.
     */
    private Player player;
    /**
     * Counts sign-in-required errors that led to a retry. It is reset to 0 only when the player
     * fetch brings back a player.
     */
    private int signInRetries = 0;
    /**
     * The dialog currently on screen, or null. While it is set, showErrorDialog drops new errors,
     * and only its OK button or cancel clears it.
     */
    private AlertDialog errorDialog = null;
    /**
     * Set when a request starts and cleared by that request's listeners. It is read only through
     * isBusy.
     */
    private boolean busy = false;

    /**
     * Returns true only for SUCCESS; every other code attempts a dialog and returns false. For
     * 26560 the case falls into default, so the second showErrorDialog call finds errorDialog
     * already set and only logs its message.
     */
    private boolean handleApiStatus(int statusCode)
    {
        switch (statusCode)
        {
        case CommonStatusCodes.SUCCESS:
            return true;
        case CommonStatusCodes.INTERNAL_ERROR:
            showErrorDialog("Error", "Play Games has experienced an internal error.");
            break;
        case 26504:
        case 26506:
            showErrorDialog("Warning", "Network error: Operation failed.");
            break;
        case 26561:
            showErrorDialog("Warning", "Failed to unlock achievement (Status: Unknown Achievement).");
            break;
        case 26560:
            showErrorDialog("Warning", "Failed to unlock achievement (Status: Failed).");
            //Falls through: the code is also reported as unhandled.
        default:
            Logger.warn("GoogleGameHelper2", "Unhandled status code: " + statusCode);
            showErrorDialog("Error", "Play Games experienced an error. Please try again later. (Code: " + statusCode + ")");
            break;
        }
        return false;
    }

    private void onSignInResult(Task<GoogleSignInAccount> task)
    {
        // A failed or cancelled task gives a null account, which takes the failure branch below.
        this.account = task.isSuccessful() ? task.getResult() : null;

        if (this.account != null)
        {
            Logger.info("GoogleGameHelper2", "Sign in successful. Retrieving player information...");

            // Clients are rebuilt for each account, so later calls always use the account that
            // last signed in.
            this.eventsClient = Games.getEventsClient(activity, this.account);
            this.playersClient = Games.getPlayersClient(activity, this.account);
            this.leaderboardsClient = Games.getLeaderboardsClient(activity, this.account);
            this.achievementsClient = Games.getAchievementsClient(activity, this.account);

            // On a failed fetch, both the complete listener (player null, so failure is reported)
            // and the failure listener (error handling) run. On cancel, the complete listener also
            // reports failure.
            this.playersClient.getCurrentPlayer()
                    .addOnCompleteListener(new OnCompleteListener<Player>() {
                        @Override
                        public void onComplete(Task<Player> task) {
                            player = task.isSuccessful() ? task.getResult() : null;
                            if (player != null)
                            {
                                Logger.info("GoogleGameHelper2", "Successfully retrieved player information.");
                                notifySignInResult(true);
                                // A successful player fetch ends a retry sequence, so a later
                                // sign-in-required error starts counting again from zero.
                                signInRetries = 0; //Reset sign in error count.
                            }
                            else
                            {
                                Logger.info("GoogleGameHelper2", "Failed to retrieve player information: null.");
                                notifySignInResult(false);
                            }
                            busy = false;
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Logger.warn("GoogleGameHelper2", "Failed to retrieve player info: " + e.getMessage());
                            busy = false;
                            // canRetry is true here, so a sign-in-required error launches
                            // interactive sign-in rather than signing out.
                            handleSignInError(e, true);
                        }
                    })
                    .addOnCanceledListener(new OnCanceledListener() {
                        @Override
                        public void onCanceled() {
                            Logger.warn("GoogleGameHelper2", "Failed to retrieve player info: Cancelled.");
                            busy = false;
                        }
                    });
        } else {
            Logger.info("GoogleGameHelper2", "Sign in failed.");
            // busy is cleared before the callback so the callback sees the helper as idle; a
            // failure listener on the caller's task may still run handleSignInError for the same
            // error.
            busy = false;
            notifySignInResult(false);
        }
    }

    private void handleSignInError(Exception error, boolean canRetry)
    {
        // Nothing to report; no dialog and no retry.
        if (error == null)
        {
            return;
        }

        boolean handled = false;
        // Stays SUCCESS for exceptions that are not an ApiException. handleApiStatus treats it as
        // success, so those exceptions show no dialog.
        int statusCode = CommonStatusCodes.SUCCESS;
        if (error instanceof ApiException)
        {
            ApiException apiException = (ApiException)error;
            statusCode = apiException.getStatusCode();
            // Trace with canRetry true: the first error takes signInRetries from 0 to 1 and
            // retries, the second takes it from 1 to 2 and retries, and the third takes it to 3
            // and stops. Later errors keep counting up without retrying until a player fetch
            // succeeds. Every such error counts as handled, so none shows a dialog.
            if (statusCode == CommonStatusCodes.SIGN_IN_REQUIRED)
            {
                //Retry the sign in, or sign out when retrying is not allowed.
                if (canRetry)
                {
                    if (++signInRetries < 3)
                    {
                        Logger.info("GoogleGameHelper2", "Received sign in required error. Retry " + signInRetries + " of 3");
                        // Interactive sign-in sets busy and goes through request 1005 again, so
                        // the retry result comes back via onActivityResult.
                        signIn(false);
                    }
                }
                else
                {
                    // Used for silent sign-in failures. signOut does nothing unless isSignedIn
                    // holds.
                    signOut();
                }
                handled = true;
            }
            else if (!startResolution(apiException))
            {
                Logger.warn("GoogleGameHelper2", "Unhandled API Exception: " + apiException.getMessage());
            }
            else
            {
                Logger.info("GoogleGameHelper2", "Started resolution for api error.");
                handled = true;
            }
        }


        // handleApiStatus has already tried to show its own dialog, so this one appears only if no
        // error dialog is on screen when it runs; otherwise showErrorDialog only logs it.
        if (!handled && !handleApiStatus(statusCode))
        {
            showErrorDialog("Unknown Error", "An unknown error occurred with Play Games. Please try again later.");
        }
    }

    private void notifySignInResult(boolean signedIn)
    {
        // A null callback is allowed, and then results are only visible through isSignedIn.
        if (callback != null)
        {
            if (signedIn)
            {
                callback.onSignedIn();
            }
            else
            {
                callback.onSignInFailed();
            }
        }
    }

    /**
     * Launches a resolution only for a ResolvableApiException that has one, using request code
     * 1006. Any exception while doing so is logged and reported as not started. onActivityResult
     * has no case for 1006, so it returns false for that code.
     */
    private boolean startResolution(ApiException error) {
        if (error == null)
        {
            return false;
        }

        try
        {
            // A plain ApiException carries no resolution, so it is never launched here.
            if (error instanceof ResolvableApiException)
            {
                ResolvableApiException resolvable = (ResolvableApiException) error;
                if (resolvable.getResolution() != null)
                {
                    // The result returns through the activity's onActivityResult under request
                    // code 1006.
                    resolvable.startResolutionForResult(activity, 1006);
                    return true;
                }
            }
        }
        catch (Exception ex)
        {
            // startResolutionForResult can throw when its pending intent cannot be sent; catching
            // it lets the caller fall back to the status dialog.
            Logger.warn("GoogleGameHelper2", "Error reading resolvable exception: " + ex.getMessage());
        }

        return false;
    }

    /**
     * Drops the message, rather than queueing it, when either text is unprintable, when there is
     * no activity, or when a dialog is already showing. Task listeners added without an executor
     * run on the main thread, where the dialog is built.
     */
    private void showErrorDialog(String title, String message)
    {
        if (!PrintableText.isPrintable(title) || !PrintableText.isPrintable(message)) return;

        if (activity == null)
        {
            Logger.warn("GoogleGameHelper2", "Failed to show error with null context. Error: " + message);
            return;
        }

        if (errorDialog != null)
        {
            Logger.warn("GoogleGameHelper2", "Failed to show error while already presenting a previous error. New error: " + message);
            return;
        }

        errorDialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the field is what lets the next error show a dialog.
                        errorDialog = null;
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        errorDialog = null;
                    }
                })
                .show();
    }

    /**
     * Opens the Play Games leaderboard screen; does nothing but log when not signed in.
     */
    public void showLeaderboard(String id)
    {
        if (!isSignedIn())
        {
            Logger.warn("GoogleGameHelper2", "Failed to show leaderboard: Not signed in.");
            return;
        }

        // A null or empty id asks for all leaderboards. Any other id asks for that leaderboard.
        Task<Intent> task = (id == null || id.length() == 0) ? this.leaderboardsClient.getAllLeaderboardsIntent() : this.leaderboardsClient.getLeaderboardIntent(id);
        if (task != null)
        {
            task.addOnSuccessListener(new OnSuccessListener<Intent>() {
                @Override
                public void onSuccess(Intent intent) {
                    Logger.info("GoogleGameHelper2", "Retrieved leaderboard intent successfully. Starting leaderboard.");
                    // Request 1003 has no case in onActivityResult: an OK result returns false
                    // there, and any other result clears busy and returns true.
                    activity.startActivityForResult(intent, 1003);
                }
            })
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Logger.warn("GoogleGameHelper2", "Failed to retrieve leaderboard intent: " + e.getMessage());
                    // Failures here can restart interactive sign-in through the retry logic.
                    handleSignInError(e, true);
                }
            })
            .addOnCanceledListener(new OnCanceledListener() {
                @Override
                public void onCanceled() {
                    Logger.info("GoogleGameHelper2", "Failed to retrieve leaderboard intent: Canceled.");
                }
            });
        }
    }

    /**
     * Silent mode does not set busy and reports through onSignInResult. Interactive mode sets
     * busy, which stays set until onActivityResult sees request 1005. signInClient is null until
     * initialize runs, so calling this first throws NullPointerException.
     */
    public void signIn(boolean silent)
    {
        if (silent)
        {
            this.signInClient.silentSignIn()
                    .addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(Task<GoogleSignInAccount> task) {
                            onSignInResult(task);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Logger.warn("GoogleGameHelper2", "Silent sign in failed: " + e.getMessage());
                            // canRetry is false, so a sign-in-required error from silent sign-in
                            // signs out instead of opening the interactive flow.
                            handleSignInError(e, false);
                        }
                    })
                    .addOnCanceledListener(new OnCanceledListener() {
                        @Override
                        public void onCanceled() {
                            Logger.warn("GoogleGameHelper2", "Silent sign in failed: Canceled.");
                        }
                    });
        }
        else
        {
            busy = true;
            Intent intent = this.signInClient.getSignInIntent();
            // Finished in onActivityResult under request code 1005.
            this.activity.startActivityForResult(intent, 1005);
        }
    }

    public void signOut()
    {
        if (!isSignedIn())
        {
            return;
        }

        // The returned task is not awaited; local state below is cleared immediately.
        // signInRetries is left as it is.
        this.signInClient.signOut();

        this.player = null;
        this.account = null;
        this.eventsClient = null;
        this.achievementsClient = null;
        this.leaderboardsClient = null;
    }

    /**
     * Marks the achievement unlocked on the server and logs the outcome; nothing is returned to
     * the caller.
     */
    public void unlockAchievement(final String achievementId)
    {
        if (!isSignedIn())
        {
            Logger.warn("GoogleGameHelper2", "Failed to submit achievement: Not signed in.");
            return;
        }

        busy = true;
        // unlockImmediate waits for the server, so server-side failures reach the failure listener
        // and the achievement-specific dialogs in handleApiStatus.
        this.achievementsClient.unlockImmediate(achievementId)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void v) {
                        Logger.info("GoogleGameHelper2", "Successfully unlocked achievement: " + achievementId);
                        busy = false;
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Logger.warn("GoogleGameHelper2", "Failed to unlock achievement: " + e.getMessage());
                        handleSignInError(e, true);
                        busy = false;
                    }
                })
                .addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        Logger.info("GoogleGameHelper2", "Failed to unlock achievement: Canceled");
                        busy = false;
                    }
                });
    }

    /**
     * Returns the submission task with logging listeners already attached, so the caller can add
     * its own. It returns null when not signed in or when the id is not printable, so callers must
     * check for null.
     */
    public Task<ScoreSubmissionData> submitScore(String leaderboardId, long score)
    {
        if (!isSignedIn())
        {
            Logger.warn("GoogleGameHelper2", "Submit score failed: Not signed in.");
            return null;
        }
        else if (PrintableText.isPrintable(leaderboardId))
        {
            busy = true;
            return this.leaderboardsClient.submitScoreImmediate(leaderboardId, score)
                    .addOnSuccessListener(new OnSuccessListener<ScoreSubmissionData>() {
                        @Override
                        public void onSuccess(ScoreSubmissionData scoreSubmission) {
                            Logger.info("GoogleGameHelper2", "Submit score success.");
                            busy = false;
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Logger.warn("GoogleGameHelper2", "Submit score failed: " + e.getMessage());
                            handleSignInError(e, true);
                            busy = false;
                        }
                    })
                    .addOnCanceledListener(new OnCanceledListener() {
                        @Override
                        public void onCanceled() {
                            Logger.info("GoogleGameHelper2", "Submit score failed: Canceled.");
                            busy = false;
                        }
                    });
        }
        else
        {
            Logger.warn("GoogleGameHelper2", "Submit score failed: Invalid leaderboard id (" + leaderboardId + ")");
            return null;
        }
    }

    public Player getPlayer()
    {
        return player;
    }

    public String getPlayerDisplayName()
    {
        // When not signed in the candidate is the empty string, which goes through the same check;
        // a null or unprintable name becomes "Me".
        String name = this.isSignedIn() ? this.player.getDisplayName() : "";
        return name != null && PrintableText.isPrintable(name) ? name : "Me";
    }

    public String getPlayerId()
    {
        // Gives the empty string when not signed in or when the player has no id.
        String playerId = this.isSignedIn() ? this.player.getPlayerId() : "";
        return playerId != null ? playerId : "";
    }

    /**
     * Must precede every other call; it throws IllegalArgumentException for a null activity. The
     * restored account is not enough for isSignedIn, because the player is fetched only by a later
     * signIn.
     */
    public void initialize(Activity activity, SignInCallback callback)
    {
        if (activity == null)
        {
            throw new IllegalArgumentException("Context must not be null.");
        }
        this.activity = activity;
        this.callback = callback;
        // DEFAULT_GAMES_SIGN_IN requests the Games sign-in scopes that the Games clients need.
        this.signInClient = GoogleSignIn.getClient(this.activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        this.account = GoogleSignIn.getLastSignedInAccount(this.activity);
    }

    public boolean isBusy() { return busy; }

    public boolean isSignedIn()
    {
        // All three must hold, so a restored account without a fetched player counts as signed
        // out.
        return this.account != null && GoogleSignIn.hasPermissions(this.account) && this.player != null;
    }

    /**
     * Result code 10001 forces sign-out and interactive sign-in, whatever the request code. Any
     * other non-OK result clears busy, reports a failed sign-in for 1005, and is reported as
     * handled. Only an OK result for 1005 is processed, and other OK results return false.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == Activity.RESULT_OK)
        {
            //Good, keep handling codes.
        }
        else if (resultCode == 10001) //RECONNECT_REQUIRED
        {
            Logger.info("GoogleGameHelper2", "Forcing sign out and reconnecting play games services because result code is RECONNECT_REQUIRED.");
            // signOut does nothing unless signed in; signIn(false) then sets busy and relaunches
            // request 1005.
            signOut();
            signIn(false);
            return true;
        }
        else
        {
            Logger.info("GoogleGameHelper2", "User canceled activity with request code: " + requestCode);
            // Clears busy for any activity this helper launched, so a cancelled sign-in or game
            // screen does not leave it stuck.
            busy = false;
            if (requestCode == 1005)
            {
                notifySignInResult(false);
            }
            return true;
        }

        switch (requestCode)
        {
        case 1005: //Sign in result
            // On failure both listeners run: onSignInResult reports failure through the callback,
            // and handleSignInError may retry interactive sign-in up to the retry limit.
            GoogleSignIn.getSignedInAccountFromIntent(data)
                    .addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(Task<GoogleSignInAccount> task) {
                            onSignInResult(task);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Logger.warn("GoogleGameHelper2", "Sign in failed: " + e.getMessage());
                            busy = false;
                            handleSignInError(e, true);
                        }
                    })
                    .addOnCanceledListener(new OnCanceledListener() {
                        @Override
                        public void onCanceled() {
                            Logger.warn("GoogleGameHelper2", "Sign in failed: Canceled.");
                            busy = false;
                        }
                    });
            return true;
        }
        return false;
    }

    /**
     * Lifecycle hooks with no work; sign-in starts only from explicit signIn calls.
     */
    public void onStart() { }
    public void onStop() { }

    /**
     * Passes span, collection, maxResults and forceReload unchanged to loadTopScores. It returns
     * the task with logging listeners attached, or null when not signed in or when the id is not
     * printable.
     */
    public Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> loadLeaderboardScores(String id, int span, int collection, int maxResults, boolean forceReload)
    {
        if (!isSignedIn())
        {
            Logger.warn("GoogleGameHelper2", "Failed to get leaderboard scores: Not signed in.");
            return null;
        }
        else if (PrintableText.isPrintable(id))
        {
            busy = true;
            return this.leaderboardsClient.loadTopScores(id, span, collection, maxResults, forceReload)
                    .addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                        @Override
                        public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> annotatedData) {
                            Logger.info("GoogleGameHelper2", "Successfully loaded leaderboard scores.");
                            busy = false;
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Logger.warn("GoogleGameHelper2", "Failed to load leaderboard scores: " + e.getMessage());
                            handleSignInError(e, true);
                            busy = false;
                        }
                    })
                    .addOnCanceledListener(new OnCanceledListener() {
                        @Override
                        public void onCanceled() {
                            Logger.info("GoogleGameHelper2", "Failed to load leaderboard scores: Canceled.");
                            busy = false;
                        }
                    });
        }
        else
        {
            Logger.warn("GoogleGameHelper2", "Refresh leaderboard scores failed: Invalid leaderboard id (" + id + ")");
            return null;
        }
    }

    /**
     * Opens the achievements screen under request code 1002, which onActivityResult handles like
     * 1003.
     */
    public void showAchievements()
    {
        if (!isSignedIn())
        {
            Logger.warn("GoogleGameHelper2", "Failed to show achievements: Not signed in.");
            return;
        }

        this.achievementsClient.getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        Logger.info("GoogleGameHelper2", "Retrieved achievement intent successfully. Starting achievements.");
                        activity.startActivityForResult(intent, 1002);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Logger.warn("GoogleGameHelper2", "Failed to retrieve achievement intent: " + e.getMessage());
                        // Failures can restart interactive sign-in through the retry logic.
                        handleSignInError(e, true);
                    }
                })
                .addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        Logger.info("GoogleGameHelper2", "Failed to retrieve achievement intent: Canceled.");
                    }
                });
    }

}
