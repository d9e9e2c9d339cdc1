package com.melriza.prismatoids;

import static com.melriza.prismatoids.GameHarness.*;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.*;
import com.melriza.prismatoids.ui.CameraProvider;
import com.melriza.prismatoids.ui.layout.LayoutManager;
import app.board.BoardRenderer;
import app.board.PlayScreen;
import app.core.*;
import app.effects.special.*;
import app.game.mode.MarathonMode;

/** Base of the game tests: starts the game, plays it as a player does, reads what it shows. */
abstract class Player {
    /**
     * Each test class starts its own game and stops it after its last test.
     */
    @BeforeClass
    public static void startGame() throws Exception {
        start();
    }

    @AfterClass
    public static void stopGame() throws Exception {
        stop();
    }

    static PlayScreen board() {
        return BoardRenderer.getInstance().getScreen();
    }

    static MarathonMode mode() {
        // Lightning and Fruit Miner are read through this cast too, so their owners must be
        // MarathonModes or it throws.
        return (MarathonMode) board().getOwner();
    }

    static PlayerProfile profile() {
        return GameServices.getSaveData();
    }

    static Toid piece() {
        return SpecialSpawner.getActiveSpecial();
    }

    static Button button(String layout, String name) {
        return LayoutManager.getLayout(layout).getButton(name);
    }

    static void tapMenu(String name) throws Exception {
        tap(onGl(() -> game.mainMenuScreen.getMenu().getButton(name)));
    }

    static String label(String layout, String name) throws Exception {
        return onGl(() -> LayoutManager.getLayout(layout).getLabel(name).getText().toString());
    }

    /** True once the dialog holding this button is fully shown (not fading in or out). */
    static boolean shown(String layout, String name) {
        Actor d = button(layout, name);
        // Walks up to the enclosing Dialog; fading in or out shows as actions on it.
        while (d != null && !(d instanceof Dialog))
            d = d.getParent();
        return d != null && d.getStage() != null && !d.hasActions();
    }

    /** Waits for the main menu laid out and still, the play dialog (shown and hidden as it is built) gone. */
    static void menuReady() throws Exception {
        await(() -> game.getScreen() == game.mainMenuScreen && button("playButtons", "playMar").getStage() == null
                && !game.mainMenuScreen.getMenu().getTable("main").hasActions(), 30);
        // An empty call on the GL thread. It returns only once that thread has run it.
        onGl(() -> null);
    }

    /** From the main menu: Play, then the mode's button in the play dialog. */
    static void startFromMenu(String mode) throws Exception {
        menuReady();
        tapMenu("playButton");
        await(() -> shown("playButtons", mode), 5);
        tap(button("playButtons", mode));
        // Play screens are CameraProviders; the menu is not.
        await(() -> game.getScreen() instanceof CameraProvider, 10);
    }

    /** From the menu: Settings, then Stats (signed out: the local stats screen); its lines joined by '|'. */
    static String statsFromMenu() throws Exception {
        menuReady();
        Table services = onGl(() -> game.mainMenuScreen.getMenu().getTable("gMenu"));
        await(() -> !services.hasActions(), 5);
        tapMenu("settingsButton");
        // Settings slides the services table in; it is tapped only once touchable and still.
        await(() -> services.isTouchable() && !services.hasActions(), 5);
        tapMenu("leaderboards");
        await(() -> shown("stats", "close"), 5);
        return onGl(() -> {
            String text = "";
            for (Actor a : LayoutManager.getLayout("stats").getTable("statsList").getChildren())
                text += ((Label) a).getText() + "|";
            return text;
        });
    }

    /** Waits for a piece the player can move. */
    static Toid ready() throws Exception {
        Toid[] t = {null};
        // A piece counts only while input is open.
        await(() -> (t[0] = board().isInputBlocked() ? null : piece()) != null, 10);
        return t[0];
    }

    /** The game-over dialog shows this game's score and the best. */
    static void assertOver(long best) throws Exception {
        // Score and best are compared as one string, so a failure shows both.
        org.junit.Assert.assertEquals(mode().getScore() + " " + best, label("gameOver", "overScore") + " " + label("gameOver", "overBest"));
    }

    /** Waits for a piece, steers it to the column and holds the down key till it lands; false at game over. */
    static boolean drop(int column) throws Exception {
        Toid[] p = {null};
        // A drop of the columns (game over) ends the wait with p[0] still null.
        await(() -> board().isDropping() || (p[0] = board().isInputBlocked() ? null : piece()) != null, 30);
        Toid t = p[0];
        if (t == null)
            return false;
        steer(t, column);
        press(Keys.DOWN);
        // Holds the key for 15 frames of 0.05 s, 0.75 s of game time, before checking for the
        // landing.
        frames(15, 0.05f);
        await(landed(t), 10);
        release(Keys.DOWN);
        return true;
    }

    /** Moves the piece with the arrow keys towards the column, as far as the stacks let it. */
    static void steer(Toid t, int column) throws Exception {
        // At most 6 presses, enough to cross 7 columns. A stack that blocks the move ends the loop
        // after 6 tries.
        for (int i = 0, c; i < 6 && (c = onGl(() -> t.getColumn())) != column; i++)
            key(c < column ? Keys.RIGHT : Keys.LEFT);
    }

    /**
     * Makes the special of this index (GameConfig.specialNames) the next piece, lands the current
     * piece in the column, and returns the special once the player can move it.
     */
    static Toid next(int special, int column) throws Exception {
        // The prototype itself becomes the active piece; it is found again by identity below.
        Toid prototype = onGl(() -> ((Toid[]) field(null, SpecialSpawner.class, "specialPrototypes"))[special]);
        onGl(() -> {
            Field next = SpecialSpawner.class.getDeclaredField("nextSpecial");
            next.setAccessible(true);
            // Spawned in column 3 at row 16, with the board's speed.
            next.set(null, prototype.spawn(3, 16, board().getSpeed(), -1));
            return null;
        });
        // Landing the current piece lets the planted special come next.
        drop(column);
        await(() -> piece() == prototype && !board().isInputBlocked(), 10);
        return prototype;
    }

    static int lowest() {
        int low = 0;
        // Strict < keeps the leftmost of equally low columns.
        for (int c = 1; c < 7; c++)
            if (PlayScreen.getColumnHeight(c) < PlayScreen.getColumnHeight(low))
                low = c;
        return low;
    }

    /** True once the piece has landed (pieces are pooled: a landed one may soon fall again from the top). */
    static Callable<Boolean> landed(Toid t) {
        float[] y = {Float.MAX_VALUE};
        return () -> {
            // Landed if another piece is active, this one stopped falling, or its y rose (pooled
            // and respawned at the top). The columns dropping also counts.
            boolean landed = piece() != t || !t.isFalling() || t.getDrawY() > y[0] || board().isDropping();
            // y is kept between polls. The first poll starts at MAX_VALUE, so it never counts as a
            // rise.
            y[0] = t.getDrawY();
            return landed;
        };
    }

    /** Drops pieces into one column until the board fills and the game-over dialog shows. */
    static void playToGameOver(int column) throws Exception {
        while (drop(column))
            ;
        frames(50, 0.05f); // the column cleared piece by piece, then the dialog
        await(() -> shown("gameOver", "overPlay"), 20);
    }

    /** Lays landed cells of a shape on the columns, as the modes' fill does. */
    static void stack(int shape, int... columns) throws Exception {
        onGl(() -> {
            for (int c : columns) {
                SpecialSpawner.spawnSpecial(c, PlayScreen.getColumnHeight(c), 0f, shape);
                // Spawned at the current height, then raised, so the next cell goes above it.
                PlayScreen.incrementColumnHeight(c);
            }
            return null;
        });
    }

    static int[] shapes(Toid t) throws Exception {
        // A copy, so later rotations do not change what the caller compares.
        return onGl(() -> ((int[]) field(t, VertTriSpecial.class, "specialShapes")).clone());
    }

    static Object field(Object o, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The colour (RGBA8888) at a point of the board's world in a shot(). */
    static int pixel(Pixmap p, float x, float y) {
        // World x spans getUiHeight() across the pixmap width, and world y spans getUiWidth() up
        // its height. Pixmap rows count from the top: with 1000 rows, y 0 reads row 999.
        return p.getPixel((int) (x * p.getWidth() / GameConfig.getUiHeight()),
                (int) (p.getHeight() - 1 - y * p.getHeight() / GameConfig.getUiWidth()));
    }

    /** The centre of a board cell in world units. */
    static float[] cell(int column, int row) {
        BoardRenderer r = BoardRenderer.getInstance();
        // The board origin is the bottom-left corner of cell (0, 0). cell(7, row) lies one column
        // past the last and is used for the right edge.
        return new float[]{r.getBoardX() + (column + 0.5f) * GameConfig.tileSize,
                r.getBoardY() + (row + 0.5f) * GameConfig.tileSize};
    }
}
