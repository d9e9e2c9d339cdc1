package com.melriza.prismatoids.social;

/**
 * A Play Games leaderboard id and the profile statistic it publishes (the "name" in
 * leaderboards.json).
 */
public class Leaderboard {
    private final String id;
    private final String statName;

    /**
     * name is stored as statName, the profile statistic that this leaderboard id receives.
     */
    public Leaderboard(String id, String name) {
        this.id = id;
        this.statName = name;
    }

    public String getId() {
        return id;
    }

    public String getStatName() {
        return statName;
    }
}
