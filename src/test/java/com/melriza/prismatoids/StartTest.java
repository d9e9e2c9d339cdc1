package com.melriza.prismatoids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import com.melriza.prismatoids.ui.MainMenuScreen;
import com.melriza.prismatoids.ui.SplashScreen;

/** The game starts on the splash and hands over to the main menu built from the mainMenu layout. */
public class StartTest extends Player {
    @Test
    public void splashHandsOverToTheMainMenu() throws Exception {
        assertTrue(GameHarness.onGl(() -> GameHarness.game.getScreen() instanceof SplashScreen));
        GameHarness.await(() -> GameHarness.game.getScreen() instanceof MainMenuScreen, 30);
        MainMenuScreen menu = GameHarness.onGl(() -> (MainMenuScreen) GameHarness.game.getScreen());
        assertEquals(menu, GameHarness.game.mainMenuScreen);
        assertNotNull(GameHarness.onGl(() -> menu.getMenu().getButton("playButton")));
        assertTrue(GameHarness.onGl(() -> menu.getMenu().getButton("playButton").isVisible()));
    }
}
