package com.melriza.prismatoids;

import static com.melriza.prismatoids.GameHarness.*;
import static com.melriza.prismatoids.MarathonRulesTest.score;
import static org.junit.Assert.*;

import java.io.File;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.lwjgl3.*;
import com.badlogic.gdx.graphics.Pixmap;
import com.melriza.prismatoids.ui.MainMenuScreen;
import app.board.PlayScreen;
import app.core.GameConfig;
import app.core.PlayerProfile;
import app.effects.special.*;
import app.game.mode.LightningMode;

/** Issue 4: Lightning and Fruit Miner stay locked until three Marathon games, then each is played to its end. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ModesTest extends Player {
    /**
     * A locked mode shows as a disabled button.
     */
    static boolean locked(String mode) throws Exception {
        return onGl(() -> button("playButtons", mode).isDisabled());
    }

    static boolean yellow(int rgba) {
        // In RGBA8888, red is the top byte, then green, then blue. For example, 0xFFD020FF has red
        // 255, green 208 and blue 32, so it is yellow.
        return rgba >>> 24 > 200 && (rgba >> 16 & 0xff) > 180 && (rgba >> 8 & 0xff) < 80;
    }

    /** Lightning's clock and the game time played (which the clock pays, but while columns drop), in ms. */
    static float[] clock() throws Exception {
        // timeRemaining is in ms. elapsedTime is in seconds, so it is scaled by 1000.
        return onGl(() -> new float[]{(Float) field(mode(), LightningMode.class, "timeRemaining"),
                (Float) field(board(), PlayScreen.class, "elapsedTime") * 1000});
    }

    @Test
    public void a_lockedUntilTheThirdRecordedMarathonGame() throws Exception {
        menuReady();
        tapMenu("playButton");
        await(() -> shown("playButtons", "playTime"), 5);
        assertTrue(locked("playTime") && locked("playMiner"));
        // Taps on locked modes do nothing: the menu stays.
        tap(button("playButtons", "playTime"));
        tap(button("playButtons", "playMiner"));
        assertTrue(onGl(() -> game.getScreen() instanceof MainMenuScreen));
        tap(button("playButtons", "playMar"));
        await(() -> board() != null, 5);
        // Games 1 and 2 keep both modes locked; the third unlocks them.
        for (int g = 1; g <= 3; g++) {
            playToGameOver(3);
            assertEquals(g == 3, profile().isTimedModeUnlocked() && profile().isMinerModeUnlocked());
            tap(button("gameOver", g < 3 ? "overPlay" : "overReturn"));
        }
        // Starts Lightning, which test b plays.
        startFromMenu("playTime");
        assertFalse(locked("playTime") || locked("playMiner"));
        PlayerProfile saved = new PlayerProfile(); // as the next start of the program reads it
        // Reads the preferences file from disk, so the unlock must have been flushed.
        saved.load(new Lwjgl3Preferences(new Lwjgl3FileHandle(new File(prefsDir(), "Prismatoids"), FileType.Absolute)));
        assertTrue(saved.isTimedModeUnlocked() && saved.isMinerModeUnlocked());
    }

    @Test
    public void b_lightningRunsOnItsClock() throws Exception {
        assertTrue(mode() instanceof LightningMode);
        float[] c = clock();
        long s = mode().getScore();
        assertTrue(c[0] > 58000);
        frames(100, 0.1f); // ten seconds of game time at least, plus 20 ms for each point scored meanwhile
        float[] d = clock();
        assertTrue(d[1] - c[1] >= 10000);
        // Worked: 60000 left, 10000 ms played and 5 points scored give 60000 − 10000 + 5 × 20 =
        // 50100, within 50.
        assertEquals(c[0] - (d[1] - c[1]) + 20 * (mode().getScore() - s), d[0], 50);
        // to the end of the clock, each new piece steered to the lowest column
        for (int i = 0; i < 100 && !board().isDropping(); i++) {
            frames(20, 0.25f);
            Toid t = piece();
            // Steers only while input is open; a blocked piece ignores keys.
            if (t != null && onGl(() -> !board().isInputBlocked()))
                steer(t, onGl(() -> lowest()));
        }
        assertTrue(clock()[0] <= 0);
        await(() -> shown("gameOver", "overPlay"), 5);
        shot("/tmp/lightning-over.png");
        assertEquals(1, profile().getTimedTotalPlays());
        assertOver(profile().getTimedBestScore());
        java.util.List<String> tweets = recordUris(); // once, though the Marathon games built a dialog on the same buttons
        tap(button("gameOver", "overTweet"));
        assertEquals(1, tweets.size());
        // played again: 1600 points add 32 s; more are capped at 120 s, the bar under the board full
        tap(button("gameOver", "overPlay"));
        c = clock();
        score(6, new int[]{3, 0, 0, 0, 0, 0, 0, 0});
        d = clock();
        // 1600 points × 20 ms = 32000 ms, less the game time run meanwhile.
        assertEquals(c[0] + 32000 - (d[1] - c[1]), d[0], 50);
        score(6, new int[]{1, 0, 0, 0, 0, 0, 0, 0}, new int[]{2, 1, 1, 1, 1, 1, 1, 1});
        c = clock();
        // Capped at 120000 ms, less only the time run since.
        assertTrue(c[0] <= 120000 && c[0] >= 120000 - (c[1] - d[1]));
        // the bar's right end, at half its height: full, the board's plus the panel border; short of it by the time run since
        float border = game.panelPatch.getLeftWidth(), y = cell(0, 0)[1] / 4;
        Pixmap p = shot("/tmp/lightning-bar.png");
        // The full bar ends at the board's right edge plus one border, which is cell(7, 0) minus
        // half a tile. Its width is 7 tiles plus 2 borders. At 90000 ms left, the end sits a
        // quarter of that width to the left.
        float end = cell(7, 0)[0] - GameConfig.tileSize / 2f + border - (7 * GameConfig.tileSize + 2 * border) * (1 - clock()[0] / 120000);
        // Yellow 6 units inside the end, and not 6 units past it.
        assertTrue(yellow(pixel(p, end - 6, y)) && !yellow(pixel(p, end + 6, y)));
        ready();
        key(Keys.ESCAPE);
        await(() -> shown("paused", "pauseReturn"), 5);
        // Leaves the second Lightning game from the pause dialog.
        tap(button("paused", "pauseReturn"));
    }

    @Test
    public void c_fruitMinerLevelsUpWhenItsFruitBursts() throws Exception {
        startFromMenu("playMiner");
        // the board fills seven rows deep, the fruit at the bottom of the middle column, and the hint shows
        frames(60, 0.05f);
        // The fill is done when the outer columns are 7 high.
        await(() -> PlayScreen.getColumnHeight(0) == 7 && PlayScreen.getColumnHeight(6) == 7, 5);
        shot("/tmp/miner-board.png");
        Toid fruit = PlayScreen.getGrid()[3][0];
        assertTrue(fruit instanceof FruitToid);
        // the cells beside the fruit land in its colour: the three burst, the fruit brings the next level
        onGl(() -> {
            // Recolours the fruit's two neighbours in the bottom row to its type, making three in
            // a line.
            SpecialSpawner.replaceSpecial(PlayScreen.getGrid()[2][0], 0f, fruit.getTypeIndex());
            SpecialSpawner.replaceSpecial(PlayScreen.getGrid()[4][0], 0f, fruit.getTypeIndex());
            return null;
        });
        // Waits up to 30 × 20 frames for level 2 and at least 1100 points: the 1000 level bonus
        // plus the three's 100.
        for (int i = 0; i < 30 && onGl(() -> mode().getLevel() < 2 || mode().getScore() < 1000 + 100); i++)
            frames(20, 0.05f); // till the level's bonus and the three's points are banked
        assertEquals(2, mode().getLevel());
        Toid next = PlayScreen.getGrid()[3][0];
        // A new fruit of the next type index takes the middle column's bottom cell.
        assertTrue(next instanceof FruitToid && next != fruit && next.getTypeIndex() == fruit.getTypeIndex() + 1);
        playToGameOver(0);
        assertEquals(1, profile().getMinerTotalPlays());
        assertOver(profile().getMinerBestScore());
        tap(button("gameOver", "overReturn"));
        String stats = statsFromMenu();
        shot("/tmp/modes-stats.png");
        assertTrue(stats, stats.contains("Lightning Mode|High Score|" + profile().getTimedBestScore() + "|"));
        assertTrue(stats, stats.contains("Fruit Miner Mode|High Score|" + profile().getMinerBestScore() + "|"));
    }
}
