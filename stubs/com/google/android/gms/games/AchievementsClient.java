// Stand-in for Google Play Games' AchievementsClient: keeps the unlocks in memory and logs each call (tag "PlayGames"); no network.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AchievementsClient {

    public static final String ACTION_SHOW = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

    private final Map<String, Boolean> unlocked = new HashMap<>();

    public void unlock(String id) {
        Log.i("PlayGames", "unlock " + id);
        unlocked.put(id, true);
    }

    public void setSteps(String id, int steps) {
        // Only logs: steps aren't kept and never unlock.
        Log.i("PlayGames", "setSteps " + id + " " + steps);
    }

    // achievement id -> unlocked
    public Map<String, Boolean> load() {
        return new HashMap<>(unlocked);
    }

    public Intent getAchievementsIntent() {
        return new Intent(ACTION_SHOW);
    }
}
