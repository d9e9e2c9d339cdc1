package com.melriza.prismatoids;

import static com.melriza.prismatoids.GameHarness.*;
import static com.melriza.prismatoids.MarathonRulesTest.score;
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.*;
import com.melriza.prismatoids.ui.MainMenuScreen;
import com.melriza.prismatoids.ui.layout.LayoutManager;
import app.board.PlayScreen;
import app.effects.special.SpecialSpawner;
import app.effects.special.Toid;

/** Issue 3: a Marathon game played from the menu with keys and touches, paused, ended and played again. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MarathonTest extends Player {
    /** The on-screen button drawn with this skin drawable, if the play stage shows one. */
    static ImageButton onScreen(String drawable) {
        // The play stage's first actor is taken as the table of on-screen buttons, and each child
        // is cast to ImageButton. Buttons are matched by comparing the drawable object itself with
        // the skin's, not by an equal copy.
        for (Actor a : ((Table) board().getStage().getActors().first()).getChildren())
            if (((ImageButton) a).getStyle().imageUp == game.skin.getDrawable(drawable))
                return (ImageButton) a;
        // Null when no button uses the drawable, as before a controls position is chosen.
        return null;
    }

    /**
     * Tests run in name order on one started game: b plays on in the game a started, and z reads
     * what d recorded.
     */
    @Test
    public void a_menuStartsTheBoardAndTheKeysMoveRotateAndDropPieces() throws Exception {
        startFromMenu("playMar");
        Toid t = ready();
        // Keys reach the board only if it is the processor Gdx routes input to.
        assertSame(board().getInputProcessor(), onGl(() -> Gdx.input.getInputProcessor()));
        int c = onGl(() -> t.getColumn());
        // Moves towards the side with room: from column 0 a left move would not move it.
        key(c > 0 ? Keys.LEFT : Keys.RIGHT);
        int moved = onGl(() -> t.getColumn());
        assertEquals(c > 0 ? c - 1 : c + 1, moved);
        key(c > 0 ? Keys.RIGHT : Keys.LEFT);
        assertEquals(c, (int) onGl(() -> t.getColumn()));
        int[] before = shapes(t);
        key(Keys.UP);
        int[] after = shapes(t);
        // Up rotates the three shapes one place: {a, b, c} becomes {c, a, b}.
        assertArrayEquals(new int[]{before[2], before[0], before[1]}, after);
        // held down it falls 15 times faster: the 16 rows take well under the 9 s of a free fall
        press(Keys.DOWN);
        // While down is held the piece's own speed is 15 times the board's.
        assertEquals(board().getSpeed() * 15, onGl(() -> field(t, Toid.class, "speed")));
        long t0 = System.currentTimeMillis();
        await(landed(t), 3);
        release(Keys.DOWN);
        assertTrue(System.currentTimeMillis() - t0 < 2500);
        // Grid cells are [column][row], with row 0 at the bottom. This assumes column c was empty,
        // so shape 0 lands in row 0.
        if (after[0] != after[1] || after[1] != after[2]) // else the three cleared at once
            for (int row = 0; row < 3; row++)
                assertEquals(after[row], PlayScreen.getGrid()[c][row].getTypeIndex());
        // played on until three of a colour in a line clear and score
        for (int i = 0; mode().getScore() == 0; i++)
            assertTrue("no line cleared in 30 pieces", i < 30 && drop(i % 7));
        shot("/tmp/marathon-line.png");
        assertEquals(0, mode().getScore() % 50); // lines score hundreds, a chain adds 250 a step
    }

    @Test
    public void b_gesturesAndOnScreenButtonsMoveThePiece() throws Exception {
        // Plays on in the game test a left running.
        Toid t = ready();
        int[] before = shapes(t);
        stroke(30, 480, 200, 480, 200); // tap rotates
        // A tap rotates like the up key: the last shape comes first.
        assertEquals(before[2], shapes(t)[0]);
        int c = onGl(() -> t.getColumn());
        // Pans right unless the piece is in the rightmost column.
        int dx = c < 6 ? 1 : -1;
        stroke(30, 400, 200, 400 + 25 * dx, 200, 400 + 40 * dx, 200, 400 + 40 * dx, 200); // pan: a column per tile
        assertEquals(c + dx, (int) onGl(() -> t.getColumn()));
        before = shapes(t);
        stroke(30, 480, 300, 480, 270, 480, 250, 480, 250); // pan up rotates
        assertEquals(before[2], shapes(t)[0]);
        stroke(400, 418, 150, 418, 150); // long press: jumps to the touched column
        // Only holds while x 418 falls in column 1 of the board.
        assertEquals(1, (int) onGl(() -> t.getColumn()));
        stroke(10, 480, 100, 480, 125, 480, 140); // fling down: fast drop
        // A fling sets the same 15-times speed as holding down.
        assertEquals(board().getSpeed() * 15, onGl(() -> field(t, Toid.class, "speed")));
        await(landed(t), 5);
        // on-screen buttons: none until a controls position is chosen in the pause dialog
        ready();
        assertNull(onGl(() -> onScreen("skin/chevron-left")));
        // Escape opens the pause dialog that holds the controls select box.
        key(Keys.ESCAPE);
        SelectBox<String> select = onGl(() -> LayoutManager.getLayout("paused").getSelectBox("pauseOscSelect"));
        await(() -> select.getStage() != null, 5);
        tap(select);
        List<String> list = onGl(() -> select.getList());
        await(() -> list.getStage() != null, 5);
        float y = 0;
        // Scans up from y 0 one unit at a time to the first y where item 1 begins.
        while (list.getItemIndexAt(y) != 1)
            y++;
        // Two units inside the item, off its edge.
        tap(list, list.getWidth() / 2, y + 2); // "Bottom"
        // Ordinal 1 is the second entry, "Bottom".
        assertEquals(1, profile().getOnScreenControls().ordinal());
        Toid u = ready();
        ImageButton left = onGl(() -> onScreen("skin/chevron-left"));
        assertNotNull(left);
        // At column 0 the left button could not move the piece, so move it right first.
        if (onGl(() -> u.getColumn()) == 0)
            key(Keys.RIGHT);
        int column = onGl(() -> u.getColumn());
        tap(left);
        assertEquals(column - 1, (int) onGl(() -> u.getColumn()));
    }

    @Test
    public void c_pauseDialogResumesTogglesSoundAndMusicAndReturnsToTheMenu() throws Exception {
        Toid t = ready();
        key(Keys.P);
        // P pauses like escape and shows the same dialog.
        await(() -> shown("paused", "pausePlay"), 5);
        shot("/tmp/marathon-paused.png");
        float y = onGl(() -> t.getDrawY());
        Thread.sleep(300);
        // While paused, the piece does not move in 300 ms.
        assertEquals(y, onGl(() -> t.getDrawY()), 0f);
        tap(button("paused", "pausePlay"));
        // Resumed means the dialog is gone and the piece has fallen below where it stopped.
        await(() -> button("paused", "pausePlay").getStage() == null && t.getDrawY() < y, 5);
        // Called on the GL thread, as the application lifecycle would call it.
        onGl(() -> { // the window minimised: the application pauses the board
            game.pause();
            return null;
        });
        await(() -> shown("paused", "pausePlay"), 5);
        boolean sound = profile().isSoundOn(), music = profile().isMusicOn();
        // Two rounds: the first flips both settings, the second restores them. For k = 1 each must
        // differ from its start.
        for (int k = 1; k <= 2; k++) {
            tap(button("paused", "pauseSound"));
            tap(button("paused", "pauseMusic"));
            assertEquals(sound == (k == 2), profile().isSoundOn());
            assertEquals(music == (k == 2), profile().isMusicOn());
        }
        // Toggling does not close the dialog.
        assertTrue(onGl(() -> shown("paused", "pausePlay")));
        tap(button("paused", "pauseReturn"));
        await(() -> game.getScreen() instanceof MainMenuScreen, 5);
        assertEquals(0, profile().getMarTotalPlays()); // a game left from the pause dialog is not recorded
    }

    @Test
    public void d_aFullColumnEndsTheGameWhichIsRecordedAndPlayedAgain() throws Exception {
        // Test c went back to the menu, so this is a new Marathon game.
        startFromMenu("playMar");
        score(6, new int[]{0, 0, 1, 2}); // three red toids destroyed
        playToGameOver(3);
        // the full column was cleared piece by piece, the game recorded, and the dialog shows it
        assertEquals(0, PlayScreen.getColumnHeight(3));
        assertEquals(1, profile().getMarTotalPlays());
        long score = mode().getScore();
        // The first recorded game's score is the best.
        assertEquals(score, profile().getMarBestScore());
        assertOver(score);
        shot("/tmp/marathon-game-over.png");
        tap(button("gameOver", "overPlay"));
        // Play again hides the dialog and brings a new piece.
        await(() -> button("gameOver", "overPlay").getStage() == null && piece() != null, 5);
        assertEquals(0, mode().getScore());
        assertEquals(1, mode().getLevel());
        // All seven columns are empty and the five removed counts are reset.
        assertArrayEquals(new int[7], PlayScreen.getColumnHeights());
        assertArrayEquals(new int[5], (int[]) onGl(() -> field(board(), PlayScreen.class, "removedCounts")));
        // an Annihilator landing on the bottom row has nothing to zap: it goes, and leaves its column empty
        Toid annihilator = next(5, 0);
        drop(1);
        assertEquals(0, PlayScreen.getColumnHeight(1));
        assertNull(PlayScreen.getGrid()[1][0]);
        assertFalse(onGl(() -> SpecialSpawner.getActiveSpecials().contains(annihilator)));
        playToGameOver(5);
        assertEquals(2, profile().getMarTotalPlays());
        // The best shown is the higher of the two games.
        long best = Math.max(score, mode().getScore());
        assertOver(best);
        tap(button("gameOver", "overReturn"));
        await(() -> game.getScreen() instanceof MainMenuScreen, 5);
        assertFalse(profile().isRatingsAsked()); // no rate prompt below level 11
    }

    /** The program stopped and started again on the same preferences shows the games in its stats. */
    @Test
    public void z_theStatsScreenShowsTheGamesAfterARestart() throws Exception {
        // Read before stopping: the restart must load the same values from the preferences.
        long best = profile().getMarBestScore(), level = profile().getMarBestLevel();
        String prefs = prefsDir();
        stop();
        Thread.sleep(1000);
        start(prefs);
        String text = statsFromMenu();
        shot("/tmp/marathon-stats.png");
        // Stats lines come joined by '|' in screen order.
        assertTrue(text, text.startsWith("Marathon Mode|High Score|" + best + "|Highest Level|" + level + "|Total Time|"));
        // Two plays are from test d. The game left from the pause dialog in c is not counted.
        assertTrue(text, text.contains("|Total Plays|2|"));
    }
}
