/*
 * Shared static game settings: colour, shape, fruit and special tables that line up by index, plus
 * UI dimensions computed lazily from the screen aspect and the Device layout flags. getUiWidth
 * also derives unitSize and uiScale, so those fields keep their defaults until it first runs.
 * resetDimensions clears the cached values and computes them again, for example after the screen
 * changes.
 */
package app.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;

public class GameConfig {

    public static float unitSize;

    public static final Color shadowColor = new Color(0.1f, 0.1f, 0.1f, 0.4f);

    public static int tileSize = 48;
    public static float uiScale = 1;

    /**
     * Five colours at 70% alpha, matched by index to colorNames.
     */
    public static final Color[] palette = {
            new Color(1f, 0f, 0, 0.7f),
            new Color(1f, 1f, 0.55f, 0.7f),
            new Color(1f, 0.5f, 0, 0.7f),
            new Color(0.5f, 0.9f, 1, 0.7f),
            new Color(0f, 1f, 0, 0.7f)
    };

    public static final String[] colorNames = {
            "red", "yellow", "orange", "blue", "green"
    };

    public static final String[] shapeNames = {
            "diamond", "hexagon", "icosahedron", "tetrahedron", "cube"
    };

    public static final String[] praiseWords = {"boom", "great", "excellent", "awesome", "spectacular"};

    public static final String[] specialNames = {
            "verttri", "horiztri", "bomb", "random", "superbomb", "annihilator", "blaster"
    };

    public static final String[] fruitNames = {
            "apple", "lemon", "orange", "grapes", "pear"
    };

    /**
     * specialLevels and specialWeights run parallel to specialNames: entry i is the lowest level
     * at which that special can appear and its relative pick weight, and the seven weights sum to
     * 1.
     */
    public static int[] specialLevels = {1, 3, 4, 3, 5, 7, 6};

    public static float[] specialWeights = {0.45f, 0.45f, 0.02f, 0.035f, 0.02f, 0.01f, 0.015f};

    public static String storeUrl = null;

    private static float uiWidth = 0;

    private static float uiHeight = 0;

    private static float screenAspect = 0;

    private static final StringBuilder shareBuilder = new StringBuilder();

    public static String getStoreUrl() {
        return storeUrl == null ? "https://play.google.com/store/apps/details?id=YOUR_APP_ID" : storeUrl;
    }

    public static float getUiWidth() {
        // Zero marks a cached value as not yet computed, so each value is derived once and then
        // reused until resetDimensions.
        if (screenAspect == 0)
            screenAspect = (float) Gdx.graphics.getWidth() / (float) Gdx.graphics.getHeight();

        if (uiWidth == 0) {
            if (Device.isCompactLayout()) {
                uiWidth = 960f;
            } else if (Device.isTabletLayout() && screenAspect > 1) {
                // Tablet landscape divides the fixed 1920 height from getUiHeight by the aspect,
                // so an aspect of 1.6 gives 1920 / 1.6 = 1200.
                uiWidth = getUiHeight() / screenAspect;
            } else if (Device.isTabletLayout() && screenAspect <= 1) {
                uiWidth = 1920f;
            } else {
                uiWidth = 1080f / screenAspect;
            }

            // Sizes scale from a 960-wide base: compact gives scale 1, unitSize 100 and uiScale
            // 1.5, while a width of 1200 gives 1.25, 125 and 1.875.
            float scale = uiWidth / 960f;
            unitSize = 100f * scale;
            uiScale = scale * 1.5f;
        }

        return uiWidth;
    }

    public static float getUiHeight() {
        if (screenAspect == 0)
            screenAspect = (float) Gdx.graphics.getWidth() / (float) Gdx.graphics.getHeight();

        if (uiHeight == 0) {
            if (Device.isCompactLayout())
                uiHeight = 1280f;
            else if (Device.isTabletLayout() && screenAspect > 1)
                uiHeight = 1920f;
            else uiHeight = 1080f;
        }

        return uiHeight;
    }

    public static void resetDimensions() {
        uiHeight = 0;
        uiWidth = 0;
        screenAspect = 0;
        getUiWidth();
        getUiHeight();
    }

    public static String buildLevelShare(int level, long score, String modeName) {
        // One shared builder is cleared and reused on every call, and toString hands back a new
        // String each time.
        shareBuilder.setLength(0);
        shareBuilder.append("I just got to level ").append(level).append(" with a score of ").append(score).append(" in ").append(modeName).append(" on #Prismatoids\nCan you do better?\n");
        return shareBuilder.toString();
    }

    public static String buildAchievementShare(String achievementName, String achievementDescription) {
        return "Got Achievement:\n" + achievementName + "\n" + achievementDescription + "\n#Prismatoids\n";
    }

}
