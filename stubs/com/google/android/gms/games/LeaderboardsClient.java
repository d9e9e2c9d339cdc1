// Stand-in for Google Play Games' LeaderboardsClient: logs each submitted score (tag "PlayGames"); no network.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

public class LeaderboardsClient {

    public static final String ACTION_SHOW = "com.google.android.gms.games.VIEW_LEADERBOARDS";

    public void submitScore(String leaderboardId, long score) {
        Log.i("PlayGames", "submitScore " + leaderboardId + " " + score);
    }

    public Intent getAllLeaderboardsIntent() {
        return new Intent(ACTION_SHOW);
    }
}
