// Stand-in for Google Play Games' leaderboards and achievements, since Play Games is not served here: values are kept per id in the client, and the intents name what they show.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class Games {
    public static class Leaderboards {
        public static void submitScore(GoogleApiClient client, String boardId, long score) {
            client.scores.put(boardId, score);
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String boardId) {
            return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboard_id", boardId);
        }
    }

    public static class Achievements {
        public static void setSteps(GoogleApiClient client, String id, int steps) {
            client.steps.put(id, steps);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
        }
    }
}
