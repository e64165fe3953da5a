package i2;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import n2.e_2;
import n2.l_2;

/**
 * Stand-in for Play Games' leaderboards client. Boards keep every score submitted during this run,
 * in memory, with its player; a load lists them highest first. The board screens are intents.
 */
public class j_2 {
    private static final Map<String, List<e_2>> boards = new HashMap<>();
    private final Player player;

    j_2(GoogleSignInAccount account) {
        player = new Player(account);
    }

    public Task<l_2> a(String id, long score) {
        boards.computeIfAbsent(id, k -> new ArrayList<>()).add(new e_2(player, score));
        return Tasks.forResult(new l_2());
    }

    public Task<b_2<a_2>> d(String id, int span, int collection, int maxResults, boolean forceReload) {
        List<e_2> scores = new ArrayList<>(boards.getOrDefault(id, new ArrayList<>()));
        scores.sort((x, y) -> Long.compare(y.R(), x.R()));
        return Tasks.forResult(new b_2<>(new a_2(scores.subList(0, Math.min(maxResults, scores.size())))));
    }

    public Task<Intent> g() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"));
    }

    public Task<Intent> h(String id) {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("leaderboardId", id));
    }

    /** The scores of one load (a()); release() lets them go. */
    public static class a_2 {
        private final List<e_2> scores;

        a_2(List<e_2> scores) {
            this.scores = scores;
        }

        public List<e_2> a() {
            return scores;
        }

        public void release() {
            scores.clear();
        }
    }
}
