package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

/**
 * Stand-in for Play Games' leaderboard score: its player and raw score.
 */
public class LeaderboardScore {
    private final Player player;
    private final long score;

    public LeaderboardScore(Player player, long score) {
        this.player = player;
        this.score = score;
    }

    public Player getScoreHolder() {
        return player;
    }

    public long getRawScore() {
        return score;
    }
}
