/*
 * Tests the main menu by starting the game once on a temporary preferences file holding one earned
 * achievement, then driving taps and keys through GameHarness and checking dialogs, music, list
 * styles and the links opened. The tests share the static menu layout and URI recorder and run in
 * name order, so each must leave the main table settled for the next. openFromSettings and
 * closeToMain wrap the settings-panel round trip, waiting out every fade before the next tap.
 */
package com.melriza.prismatoids;

import static com.melriza.prismatoids.GameHarness.await;
import static com.melriza.prismatoids.GameHarness.label;
import static com.melriza.prismatoids.GameHarness.onGl;
import static com.melriza.prismatoids.GameHarness.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.melriza.prismatoids.social.Achievement;
import com.melriza.prismatoids.ui.AchievementsDialog;
import com.melriza.prismatoids.ui.ExitDialog;
import com.melriza.prismatoids.ui.MainMenuScreen;
import com.melriza.prismatoids.ui.StatsScreen;
import com.melriza.prismatoids.ui.layout.LayoutContainer;
import com.melriza.prismatoids.ui.layout.LayoutManager;
import app.core.AppScreen;
import app.core.GameConfig;
import app.core.GameServices;

/**
 * The main menu's jobs in the started game (signed out, as on the desktop). The player has reached level 10
 * (its achievement is earned, not yet shared) and has not played Marathon yet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {
    /**
     * Read once on the GL thread in startGame; every helper reaches buttons, tables and the stage
     * through it.
     */
    private static LayoutContainer menu;
    /**
     * Collects links the game opens from recordUris onward; the sharing test clears it so only its
     * own taps are compared.
     */
    private static List<String> uris;

    @BeforeClass
    public static void startGame() throws Exception {
        // A fresh directory per run, so no earlier run's saved progress changes what the menu
        // shows.
        File prefs = Files.createTempDirectory("prefs").toFile();
        Properties saved = new Properties();
        // Marks as earned the achievement whose id the sharing test later looks up.
        saved.setProperty("achievements", "CgkIAchLevelTen:true");
        try (OutputStream out = new FileOutputStream(new File(prefs, "Prismatoids"))) {
            saved.storeToXML(out, null);
        }
        GameHarness.audio = true;
        GameHarness.start(prefs.getPath());
        // Started after start so links opened by any test are caught.
        uris = GameHarness.recordUris();
        // The menu layout exists only once the main menu screen is current.
        await(() -> GameHarness.game.getScreen() instanceof MainMenuScreen, 30);
        menu = onGl(() -> GameHarness.game.mainMenuScreen.getMenu());
        // the menu takes touches once the play dialog, shown and hidden while building it, has faded out
        await(() -> onStage(Dialog.class) == null, 5);
    }

    @AfterClass
    public static void stopGame() throws Exception {
        GameHarness.stop();
    }

    @Test
    public void escapeAsksToQuitAndNoKeepsTheMusicAsSet() throws Exception {
        // Music is on in the settings, so seeing it play again after "no" shows it resumed rather
        // than was switched on.
        assertTrue(onGl(() -> GameServices.getSaveData().isMusicOn()));
        GameHarness.key(Input.Keys.ESCAPE);
        Dialog exit = onGl(() -> onStage(ExitDialog.class));
        await(() -> !exit.hasActions(), 5); // a dialog ignores touches while it fades in
        // The music stops while the exit dialog is up.
        assertFalse(onGl(() -> AppScreen.getInstance().music.isPlaying()));
        GameHarness.shot("/tmp/exit-dialog.png");
        tap(LayoutManager.getLayout("exit").getButton("no"));
        await(() -> onStage(ExitDialog.class) == null, 5);
        assertTrue(onGl(() -> AppScreen.getInstance().music.isPlaying()));
        assertTrue(onGl(() -> GameHarness.game.getScreen() instanceof MainMenuScreen));
    }

    /** The first test: settings open while the games-services panel's 3 s fade after start is still pending. */
    @Test
    public void achievementsListsTheProfilesAchievementsAndCloses() throws Exception {
        openFromSettings("achievements", AchievementsDialog.class);
        Table list = LayoutManager.getLayout("achievements").getTable("achList");
        // One row per achievement in the profile, earned or not.
        assertEquals(GameServices.getAchievements().getAchievements().size(), (int) onGl(list::getRows));
        Skin skin = AppScreen.getInstance().skin;
        // The seeded preferences make Level Ten earned, while Marathon Man, never played, keeps
        // the unachieved style.
        assertSame(skin.get("achieved", Label.LabelStyle.class), onGl(() -> label(list, "Level Ten").getStyle()));
        assertSame(skin.get("unachieved", Label.LabelStyle.class), onGl(() -> label(list, "Marathon Man").getStyle()));
        GameHarness.shot("/tmp/achievements.png");
        closeToMain(AchievementsDialog.class, LayoutManager.getLayout("achievements"));
    }

    @Test
    public void statsListsThePlayedModesAndTheDestroyedToids() throws Exception {
        openFromSettings("leaderboards", StatsScreen.class);
        Table list = LayoutManager.getLayout("stats").getTable("statsList");
        // Labels are read on the GL thread; the lambda returns null only because onGl expects a
        // value.
        onGl(() -> {
            assertTrue(label(list, "Marathon Mode") != null && label(list, "Destruction") != null);
            assertNull(label(list, "Lightning Mode"));
            assertNull(label(list, "Fruit Miner Mode"));
            return null;
        });
        GameHarness.shot("/tmp/stats.png");
        closeToMain(StatsScreen.class, LayoutManager.getLayout("stats"));
    }

    @Test
    public void sharingButtonsOpenTheirLinks() throws Exception {
        Achievement levelTen = GameServices.getAchievements().getAchievement("CgkIAchLevelTen");
        uris.clear();
        // The order here must match the expected list below: the first "tweet" shares the earned
        // achievement, the second a general message.
        for (String name : new String[] {"tweet", "tweet", "like", "email", "rate", "help", "website", "music", "gdx"})
            tap(menu.getButton(name));
        // Tweeting records the achievement as tweeted, but "like" does not record it as posted.
        assertTrue(onGl(() -> GameServices.getSaveData().isTweeted(levelTen)));
        assertFalse(onGl(() -> GameServices.getSaveData().isPosted(levelTen)));
        assertEquals(Arrays.asList(
                "https://twitter.com/intent/tweet?text=Got+Achievement%3A%0ALevel+Ten%0AReach+level+10%0A%23Prismatoids%0A&url="
                        + "https%3A%2F%2Fplay.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3DYOUR_APP_ID",
                "https://twitter.com/intent/tweet?text=Hey+%40ExampleDev+I+am+loving+%23Prismatoids%0A&url="
                        + "https%3A%2F%2Fplay.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3DYOUR_APP_ID",
                "https://www.facebook.com/ExampleGame",
                "mailto:info@studio.example?subject=Prismatoids&body=I%20am%20loving%20Prismatoids%21",
                GameConfig.getStoreUrl(),
                "http://studio.example/index.php/our-games/11-prismatoids",
                "http://studio.example/index.php/about-us",
                "http://incompetech.com/music/royalty-free/index.html?isrc=USUAN1300036",
                "http://libgdx.badlogicgames.com/"), uris);
    }

    /** Signed out, the achievements and stats buttons show on the settings panel. */
    private static void openFromSettings(String button, Class<? extends Dialog> type) throws Exception {
        // Signed out, these buttons sit on the settings panel, so it is opened first.
        tap(menu.getButton("settingsButton"));
        // Taps are sent only after both the main group and the settings panel have stopped moving.
        await(() -> !menu.getTable("gMenu").hasActions() && !menu.getTable("settingsMenu").hasActions(), 5);
        tap(menu.getButton(button));
        // A dialog ignores touches while fading in, so the test waits until it has no actions
        // left.
        await(() -> onStage(type) != null && !onStage(type).hasActions(), 5);
    }

    private static void closeToMain(Class<? extends Dialog> type, LayoutContainer layout) throws Exception {
        // Leaves the menu as the next test expects: dialog gone, main table back in place.
        tap(layout.getButton("close"));
        await(() -> onStage(type) == null, 5);
        tap(menu.getButton("settingsReturn"));
        // The main table slides back; it counts as home once within a pixel of y 0 with no actions
        // running.
        await(() -> !menu.getTable("main").hasActions() && Math.abs(menu.getTable("main").getY()) < 1, 5);
    }

    /**
     * Searches the stage holding the menu for an actor of the given type, returning null when none
     * is shown.
     */
    private static <T> T onStage(Class<T> type) {
        return GameHarness.onStage(menu.getTable("main").getStage(), type);
    }
}
