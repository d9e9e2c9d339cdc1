/*
 * End-to-end test on the real game in a window. From the menu it starts a Marathon game and sends
 * DOWN presses until the Marathon Man pop-up shows. It then checks that the achievement is saved
 * and shown inside a window, and waits for the game-over dialog. Back in the menu, it checks the
 * tweet button's badge, and after a tap checks that the badge is gone and that exactly one tweet
 * URI was opened.
 */
package com.melriza.prismatoids;

import static com.melriza.prismatoids.GameHarness.await;
import static com.melriza.prismatoids.GameHarness.label;
import static com.melriza.prismatoids.GameHarness.onGl;
import static com.melriza.prismatoids.GameHarness.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import org.junit.Test;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.melriza.prismatoids.social.Achievement;
import com.melriza.prismatoids.ui.CameraProvider;
import com.melriza.prismatoids.ui.GameOverDialog;
import com.melriza.prismatoids.ui.MainMenuScreen;
import com.melriza.prismatoids.ui.layout.IconButton;
import com.melriza.prismatoids.ui.layout.LayoutContainer;
import com.melriza.prismatoids.ui.layout.LayoutManager;
import app.board.BoardRenderer;
import app.core.AppScreen;
import app.core.GameServices;

/**
 * Signed out, the first Marathon game earns "Marathon Man": it pops up on the board, and back in the menu
 * the Tweet button's badge counts it until it is tweeted.
 */
public class AchievementPopupTest {
    @Test
    public void anAchievementEarnedInAGamePopsUpOnTheBoardAndBadgesTweet() throws Exception {
        GameHarness.start();
        // Installed before any tap, so openURI calls are recorded instead of opening anything.
        List<String> uris = GameHarness.recordUris();
        await(() -> GameHarness.game.getScreen() instanceof MainMenuScreen, 30);
        LayoutContainer menu = onGl(() -> GameHarness.game.mainMenuScreen.getMenu());
        Stage menuStage = menu.getTable("main").getStage();
        // Waits until no dialog covers the menu, so the tap reaches the play button.
        await(() -> GameHarness.onStage(menuStage, Dialog.class) == null, 5);
        tap(menu.getButton("playButton"));
        // Waits until the play dialog has finished its actions, so the tap lands where the button
        // finally rests.
        await(() -> GameHarness.onStage(menuStage, Dialog.class) != null && !GameHarness.onStage(menuStage, Dialog.class).hasActions(), 5);
        tap(LayoutManager.getLayout("playButtons").getButton("playMar"));
        await(() -> GameHarness.game.getScreen() instanceof CameraProvider, 5);

        // every piece dropped fast, until the board is full and the game ends
        Stage board = onGl(() -> BoardRenderer.getInstance().getScreen().getStage());
        // Gives the game 60 seconds of DOWN presses, one every 100 ms, to fill the board and earn
        // the achievement.
        long end = System.currentTimeMillis() + 60000;
        while (onGl(() -> label(board.getRoot(), "Marathon Man") == null)) {
            assertTrue("no achievement pop-up", System.currentTimeMillis() < end);
            onGl(() -> Gdx.input.getInputProcessor().keyDown(Input.Keys.DOWN));
            Thread.sleep(100);
        }
        Achievement marathonMan = GameServices.getAchievements().getAchievement("CgkIAchMarathonMan");
        // The description label's grandparent being a Window shows it sits inside the pop-up, not
        // just anywhere on the stage.
        assertTrue(onGl(() -> GameServices.getSaveData().isEarned(marathonMan)
                && label(board.getRoot(), "Play a game of Marathon").getParent().getParent() instanceof Window));
        Thread.sleep(500); // faded in
        GameHarness.shot("/tmp/achievement-popup.png");

        // The game-over dialog must be settled before its return button is tapped, for the same
        // reason as the play dialog.
        await(() -> GameHarness.onStage(board, GameOverDialog.class) != null && !GameHarness.onStage(board, GameOverDialog.class).hasActions(), 5);
        tap(LayoutManager.getLayout("gameOver").getButton("overReturn"));
        await(() -> GameHarness.game.getScreen() instanceof MainMenuScreen, 5);
        await(() -> GameHarness.onStage(menuStage, Dialog.class) == null, 5); // the play dialog has faded out
        IconButton tweet = (IconButton) menu.getButton("tweet");
        // After returning, the badge must be the skin's red-circle drawable; both reads run on the
        // game thread.
        assertSame(onGl(() -> AppScreen.getInstance().skin.getDrawable("skin/redCircle1")), onGl(() -> badge(tweet)));
        GameHarness.shot("/tmp/tweet-badge.png");
        // Clears the URIs recorded earlier, so the checks below see only the tweet's.
        uris.clear();
        tap(tweet);
        assertNull(onGl(() -> badge(tweet)));
        assertEquals(1, uris.size());
        // Spaces in the tweet text are encoded as '+', so the achievement name appears as
        // Marathon+Man.
        assertTrue(uris.get(0).contains("Marathon+Man"));
        GameHarness.stop();
    }

    /** The badge the button draws (null: none). */
    private static Object badge(IconButton button) throws Exception {
        // The badge is kept in a private field, so it is read through reflection.
        Field field = IconButton.class.getDeclaredField("notifierDrawable");
        field.setAccessible(true);
        return field.get(button);
    }
}
