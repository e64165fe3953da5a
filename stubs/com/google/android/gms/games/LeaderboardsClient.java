package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Play Games' leaderboards client. Boards keep every score submitted during this run,
 * in memory, with its player; a load lists them highest first. The board screens are intents.
 */
public class LeaderboardsClient {
    private static final Map<String, List<LeaderboardScore>> boards = new HashMap<>();
    private final Player player;

    LeaderboardsClient(GoogleSignInAccount account) {
        player = new Player(account);
    }

    public Task<ScoreSubmissionData> submitScoreImmediate(String id, long score) {
        // Every submission is kept, so one player can fill several rows, whereas a Play Games
        // leaderboard keeps each player's best score.
        boards.computeIfAbsent(id, k -> new ArrayList<>()).add(new LeaderboardScore(player, score));
        return Tasks.forResult(new ScoreSubmissionData());
    }

    /**
     * This stub ignores span, collection and forceReload, while Play Games filters by time span
     * and public or social collection.
     */
    public Task<AnnotatedData<LeaderboardScores>> loadTopScores(String id, int span, int collection, int maxResults, boolean forceReload) {
        List<LeaderboardScore> scores = new ArrayList<>(boards.getOrDefault(id, new ArrayList<>()));
        scores.sort((x, y) -> Long.compare(y.getRawScore(), x.getRawScore()));
        return Tasks.forResult(new AnnotatedData<>(new LeaderboardScores(scores.subList(0, Math.min(maxResults, scores.size())))));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"));
    }

    public Task<Intent> getLeaderboardIntent(String id) {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("leaderboardId", id));
    }

    /** The scores of one load; release() lets them go. */
    public static class LeaderboardScores {
        private final List<LeaderboardScore> scores;

        LeaderboardScores(List<LeaderboardScore> scores) {
            this.scores = scores;
        }

        public List<LeaderboardScore> getScores() {
            return scores;
        }

        public void release() {
            scores.clear();
        }
    }
}
