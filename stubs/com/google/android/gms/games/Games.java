/*
 * Stand-in for Google Play games services, which are not served here. Leaderboards are kept in
 * this process: each keeps the best score submitted to it.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class Games {
    public static final String API = "games";
    public static final String SCOPE_GAMES = "games";

    public static void signOut(GoogleApiClient client) {
        client.disconnect();
    }

    public static class Leaderboards {
        private static final Map<String, Long> best = new HashMap<>();

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Long old = best.get(leaderboardId);
            if (old == null || score > old) {
                best.put(leaderboardId, score);
            }
        }

        /**
         * The intent names the leaderboard and carries its best score.
         */
        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            Intent intent = new Intent("com.google.android.gms.games.SHOW_LEADERBOARD");
            intent.putExtra("leaderboardId", leaderboardId);
            Long score = best.get(leaderboardId);
            if (score != null) {
                intent.putExtra("best", score);
            }
            return intent;
        }
    }
}
