package n2;

import com.google.android.gms.games.Player;

/**
 * Stand-in for Play Games' leaderboard score: its player (r()) and raw score (R()).
 */
public class e_2 {
    private final Player player;
    private final long score;

    public e_2(Player player, long score) {
        this.player = player;
        this.score = score;
    }

    public Player r() {
        return player;
    }

    public long R() {
        return score;
    }
}
