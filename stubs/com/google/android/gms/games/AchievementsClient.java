package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Play Games' achievements client. Unlocked achievements are kept in memory for each
 * player during this run; the achievements screen's intent lists them in its "unlocked" extra.
 */
public class AchievementsClient {
    private static final Map<String, Set<String>> unlocked = new HashMap<>();
    private final Set<String> mine;

    AchievementsClient(GoogleSignInAccount account) {
        mine = unlocked.computeIfAbsent(account.getId(), k -> new LinkedHashSet<>());
    }

    public Task<Void> unlockImmediate(String id) {
        mine.add(id);
        return Tasks.forResult(null);
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS")
                .putExtra("unlocked", mine.toArray(new String[0])));
    }
}
