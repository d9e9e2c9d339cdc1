/*
 * Chooses which game statistic an achievement measures from its type string and tests that number
 * against the achievement's threshold.
 */
package com.melriza.prismatoids.social;

import app.core.GameServices;

public class ToidAchievement extends Achievement {


    /**
     * A type that matches no case leaves score at 0, and doTest still runs on it.
     */
    public boolean test(int special, int level, int toids, int chain, long red, long yellow, long orange, long blue, long green) {
        float score = 0;
        switch (getType()) {
            case "level":
                score = level;
                break;
            case "toids":
                score = toids;
                break;
            case "chain":
                score = chain;
                break;
            case "green":
                score = green;
                break;
            case "yellow":
                score = yellow;
                break;
            case "orange":
                score = orange;
                break;
            case "red":
                score = red;
                break;
            case "blue":
                score = blue;
                break;
            // Special types skip doTest: Marathon Man passes once a marathon has been played or
            // finished. 5-a-Day passes when level is above 5 and toids and chain are both -1, e.g.
            // level 6, -1, -1.
            case "special":
                if(getName().equals("Marathon Man")){
                    if(GameServices.getSaveData().hasPlayedMarathon() || GameServices.getSaveData().hasFinishedMarathon()){
                        return true;
                    }
                }
                return getName().equals("5-a-Day") && level > 5 && toids == -1 && chain == -1;
        }

        return doTest(score);
    }
}
