// Stand-in for Google Play services (see README.md): only what the plug-in calls.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class LeaderboardsClient {
    private static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    private static final String EXTRA_LEADERBOARD_ID = "leaderboardId";
    private final GoogleSignInAccount account;

    LeaderboardsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    /** The screen of one leaderboard. */
    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return new Task<>(new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId), null);
    }

    /** The screen listing every leaderboard. */
    public Task<Intent> getAllLeaderboardsIntent() {
        return new Task<>(new Intent(ACTION_SHOW_LEADERBOARD), null);
    }

    /** Logs the submitted score under the tag "Games". */
    public void submitScore(String leaderboardId, long score) {
        // Only logged here; Play Games records the score on the leaderboard.
        Log.i("Games", "submitScore " + leaderboardId + " " + score + " by " + account.getEmail());
    }
}
