package com.google.android.gms.games.leaderboard;

/**
 * Stand-in for Play Games' score submission result; the code only waits for it.
 */
public class ScoreSubmissionData {
}
