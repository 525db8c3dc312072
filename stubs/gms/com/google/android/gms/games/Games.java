/*
 * Stand-in for Google Play services' Games and the games server: keeps each signed-in account's
 * best leaderboard scores, unlocked achievements and achievement steps in memory; the leaderboard
 * and achievement screens are intents showing what is kept.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.snapshot.Snapshots;

import java.util.HashMap;
import java.util.Map;

public final class Games {
    private Games() {}

    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final Snapshots Snapshots = new Snapshots();

    /** "account/what" -> what is kept: "scores" (long), "unlocked" (boolean), "steps" (int) by id. */
    private static final Map<String, Bundle> kept = new HashMap<String, Bundle>();

    private static Bundle kept(GoogleApiClient client, String what) {
        String key = client.account(API) + "/" + what;
        Bundle bundle = kept.get(key);
        if (bundle == null) {
            bundle = new Bundle();
            kept.put(key, bundle);
        }
        return bundle;
    }

    public static final class Leaderboards {
        private Leaderboards() {}

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            synchronized (kept) {
                Bundle scores = kept(client, "scores");
                // Always keeps the higher score, whereas a Play Games leaderboard can be set so
                // that the lower score is the better one.
                if (!scores.containsKey(leaderboardId) || score > scores.getLong(leaderboardId)) {
                    scores.putLong(leaderboardId, score);
                }
            }
        }

        /** Extras: "leaderboard_id", and "score" when the player has one. */
        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            Intent intent = new Intent("com.google.android.gms.games.VIEW_LEADERBOARD");
            intent.putExtra("leaderboard_id", leaderboardId);
            synchronized (kept) {
                Bundle scores = kept(client, "scores");
                if (scores.containsKey(leaderboardId)) {
                    intent.putExtra("score", scores.getLong(leaderboardId));
                }
            }
            return intent;
        }
    }

    public static final class Achievements {
        private Achievements() {}

        public static void unlock(GoogleApiClient client, String id) {
            synchronized (kept) {
                kept(client, "unlocked").putBoolean(id, true);
            }
        }

        public static void increment(GoogleApiClient client, String id, int numSteps) {
            synchronized (kept) {
                Bundle steps = kept(client, "steps");
                // Steps add up without limit and never unlock the achievement, whereas Play
                // services caps them at the achievement's total steps and unlocks it there.
                steps.putInt(id, steps.getInt(id) + numSteps);
            }
        }

        /** Extras: the Bundles "unlocked" and "steps", by achievement id. */
        public static Intent getAchievementsIntent(GoogleApiClient client) {
            Intent intent = new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
            synchronized (kept) {
                intent.putExtra("unlocked", new Bundle(kept(client, "unlocked")));
                intent.putExtra("steps", new Bundle(kept(client, "steps")));
            }
            return intent;
        }
    }
}
