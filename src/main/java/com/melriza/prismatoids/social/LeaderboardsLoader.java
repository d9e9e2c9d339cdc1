/*
 * Reads the bundled leaderboards.json file and turns each entry of its root into a Leaderboard
 * built from its id and name strings.
 */
package com.melriza.prismatoids.social;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardsLoader {
    private static String TAG = LeaderboardsLoader.class.toString();
    private List<Leaderboard> leaderboards = new ArrayList<>();

    public List<Leaderboard> getLeaderboards() {
        return leaderboards;
    }

    /**
     * Appends to the existing list, so calling load twice gives every leaderboard twice.
     */
    public void load() {
        JsonValue root = new JsonReader().parse(Gdx.files.internal("leaderboards.json"));
        for (JsonValue entry : root) {
            Leaderboard leaderboard = new Leaderboard(entry.get("id").asString(), entry.get("name").asString());
            leaderboards.add(leaderboard);
        }
    }
}
