package com.melriza.prismatoids;

import static com.melriza.prismatoids.GameHarness.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.melriza.prismatoids.game.animations.RewardAnimation;
import com.melriza.prismatoids.game.animations.ShatterEffect;
import com.melriza.prismatoids.ui.ChoiceDialog;
import app.board.BoardRenderer;
import app.board.PlayScreen;
import app.core.GameConfig;
import app.effects.special.*;
import app.game.mode.MarathonMode;

/** Issue 3: the scoring rules a Marathon game rests on, on cells laid as landed pieces lay them. */
public class MarathonRulesTest extends Player {
    /**
     * Lays cells ({shape, columns...}) with the piece in the air, lands it in the column turned to
     * form no line there (the neighbour column is empty), and returns the points banked.
     */
    static long score(int column, int[]... cells) throws Exception {
        // Pieces whose three shapes are all alike are dropped and skipped, because they clear on
        // landing and would add their own points.
        Toid t;
        int[] s;
        while (true) {
            t = ready();
            s = shapes(t);
            if (s[0] != s[1] || s[1] != s[2])
                break;
            drop(column); // three alike clear on their own: not this piece
        }
        long before = mode().getScore();
        // The row is read before stacking, so it is the row where the first laid cell lands.
        int row = PlayScreen.getColumnHeight(cells[0][1]); // where the first laid cell lands
        for (int[] c : cells)
            stack(c[0], java.util.Arrays.copyOfRange(c, 1, c.length));
        int h = PlayScreen.getColumnHeight(column);
        // An empty column gives -1, which matches no shape, so no turn is made.
        int top = h == 0 ? -1 : PlayScreen.getGrid()[column][h - 1].getTypeIndex();
        // This ends within three turns, because the shapes are not all alike.
        for (int turn = 0; s[(3 - turn) % 3] == top; turn++)
            key(Keys.UP);
        if (cells[0][0] == 0) { // a red diamond keeps its colour with the higher graphics' shadows
            float[] xy = cell(cells[0][1], row);
            int rgba = pixel(shot("/tmp/rules-staged.png"), xy[0], xy[1]);
            assertTrue(Integer.toHexString(rgba), rgba >>> 24 > 150 && (rgba >> 16 & 0xff) < 100);
        }
        drop(column);
        // The wait lasts until the next piece falls with input open, so chained clears are counted
        // in the score.
        await(() -> piece() != null && piece().isFalling() && !board().isInputBlocked(), 10);
        // Only the points banked by this landing count.
        return mode().getScore() - before;
    }

    /**
     * Whether the blue reward banner ("excellent", 500 to 699 points) shows in one of ten screenshots
     * 0.3 s apart, the first at once: score() returns about a second into the banner's 1.75 s.
     */
    static boolean bannerShows() throws Exception {
        // The sleep is in the update, so the first shot is taken at once and the ten shots span
        // 2.7 s.
        for (int i = 0; i < 10; i++, Thread.sleep(300)) {
            Pixmap p = shot("/tmp/rules-banner.png");
            int n = 0;
            for (int x = 0; x < p.getWidth(); x++)
                for (int y = 0; y < p.getHeight(); y++) {
                    int c = p.getPixel(x, y);
                    if (c >>> 24 < 90 && (c >> 16 & 0xff) > 60 && (c >> 16 & 0xff) < 130 && (c >> 8 & 0xff) > 180)
                        n++;
                }
            if (n > 2000)
                return true;
        }
        return false;
    }

    /** The shatter bursts playing on the board. */
    static int shatters() throws Exception {
        int n = 0;
        // The private animations list is read by its field name.
        for (Object effect : (List<?>) field(BoardRenderer.getInstance(), BoardRenderer.class, "animations"))
            if (effect instanceof ShatterEffect)
                n++;
        return n;
    }

    @Test
    public void linesChainsCombosBannersLevelsSpecialsAndTheRatePrompt() throws Exception {
        // the higher graphics setting on, from the menu's settings panel
        menuReady();
        tapMenu("settingsButton");
        await(() -> !game.mainMenuScreen.getMenu().getTable("settingsMenu").hasActions(), 5);
        tapMenu("setGraphics");
        assertTrue(profile().isHigherGraphics());
        tapMenu("settingsReturn");
        startFromMenu("playMar");
        // A single line of three scores 100.
        assertEquals(100, score(6, new int[]{0, 0, 1, 2}));
        // a line of 1 clears, the 2s above fall beside the 2 in column 3: 100, then 100 + 250 chained
        assertEquals(450, score(6, new int[]{1, 0, 1, 2}, new int[]{2, 3}, new int[]{2, 1, 2}));
        // two lines at once: 200 times 2.5, the blue banner; past 1000 points the level and speed rise
        assertEquals(500, score(4, new int[]{3, 0, 1, 2}, new int[]{4, 0, 1, 2}));
        assertTrue(bannerShows());
        // past its first second the banner stays at full size till it has faded out
        RewardAnimation banner = onGl(() -> (RewardAnimation) field(null, MarathonMode.class, "rewardMid"));
        float[] late = new float[1];
        // The scale is read only once the banner is past 1.3 s of its state time, and must then be
        // above 0.
        await(() -> (Float) field(banner, RewardAnimation.class, "stateTime") > 1.3f
                && (late[0] = ((Sprite) field(banner, RewardAnimation.class, "rewardSprite")).getScaleX()) > 0, 3);
        assertEquals(GameConfig.uiScale, late[0], 0.001f);
        assertEquals(2, mode().getLevel());
        // Level 2 speed is unitSize × 1.165.
        assertEquals(GameConfig.unitSize * 1.165f, board().getSpeed(), 0.01f);
        assertEquals(500, score(4, new int[]{0, 0, 1, 2}, new int[]{1, 0, 1, 2}));
        assertTrue("the banner shows again", bannerShows());
        // a chained SuperBomb's banner joins the reward queue: a banner earned meanwhile still shows
        stack(next(4, 4).getTypeIndex(), 6);
        stack(3, 0, 1, 2);
        stack(4, 0, 1, 2);
        drop(6);
        assertTrue("the banner after the boom", bannerShows());
        // seven lines of seven at once, then each landing piece banks the next level
        int[][] lines = new int[7][];
        for (int c = 0; c < 7; c++)
            lines[c] = new int[]{(c + 1) % 5, c, c, c, c, c, c, c};
        // The points are not checked here. This landing serves only to raise the level.
        score(5, lines);
        // a SuperBomb's blasts burst each cell they clear once: not the bomb again, nor a cell where the chained blast overlaps
        Toid bomb = next(4, lowest());
        stack(bomb.getTypeIndex(), 6, 6); // two of its colour: whatever lies beside them, the blasts clear more than one
        List<Toid> laid = onGl(() -> {
            List<Toid> cells = new ArrayList<>();
            for (Toid[] column : PlayScreen.getGrid())
                for (Toid cell : column)
                    if (cell != null)
                        cells.add(cell);
            return cells;
        });
        // Earlier bursts must end first, so the count below holds only the bomb's.
        await(() -> shatters() == 0, 5);
        steer(bomb, 6);
        press(Keys.DOWN);
        int[] bursts = new int[2];
        // Both counts are taken in the same frame that first sees the bomb exploded.
        await(() -> {
            bursts[0] = shatters();
            bursts[1] = (int) laid.stream().filter(cell -> !SpecialSpawner.getActiveSpecials().contains(cell)).count(); // cleared
            return bomb.isExploded();
        }, 10);
        release(Keys.DOWN);
        assertTrue(bursts[1] > 1);
        // There must be exactly one burst per cleared cell.
        assertEquals(bursts[1], bursts[0]);
        // a Blaster keeps its colour after its shadow is drawn
        Toid blaster = next(6, lowest());
        onGl(() -> {
            // At speed 0 the Blaster stays at the point the screenshot samples.
            blaster.setSpeed(0);
            return null;
        });
        float[] at = onGl(() -> new float[]{BoardRenderer.getInstance().getBoardX() + blaster.getCenterX(),
                BoardRenderer.getInstance().getBoardY() + blaster.getCenterY()});
        int rgba = pixel(shot("/tmp/rules-blaster.png"), at[0], at[1]);
        assertTrue(Integer.toHexString(rgba), Math.max(rgba >>> 24, Math.max(rgba >> 16 & 0xff, rgba >> 8 & 0xff)) > 120);
        drop(lowest());
        Set<Class<?>> kinds = new HashSet<>();
        while (mode().getLevel() < 11) {
            kinds.add(ready().getClass());
            drop(lowest());
        }
        // Speed is unitSize × 1.165^(level - 1), for example about 4.61 × unitSize at level 11.
        assertEquals(GameConfig.unitSize * Math.pow(1.165, mode().getLevel() - 1), board().getSpeed(), 0.5f);
        // those levels go by in two or three pieces, each a special at random: a few more if none was
        for (int i = 0; i < 6 && kinds.stream().allMatch(VertTriSpecial.class::equals); i++) {
            kinds.add(ready().getClass());
            drop(lowest());
        }
        // VertTriSpecial is removed so that only the other kinds count.
        kinds.remove(VertTriSpecial.class);
        assertFalse("specials join from level 3", kinds.isEmpty());
        // the best game so far, past level 10: the rate prompt follows the game-over dialog, once
        playToGameOver(3);
        // The prompt is found among the board stage's top-level actors.
        ChoiceDialog ask = onGl(() -> {
            for (Actor a : board().getStage().getActors())
                if (a instanceof ChoiceDialog)
                    return (ChoiceDialog) a;
            return null;
        });
        assertNotNull(ask);
        shot("/tmp/rules-rate-prompt.png");
        tap(onGl(() -> ask.getButtonTable().getChildren().peek())); // "Later"
        assertTrue(profile().isRatingsAsked());
    }
}
