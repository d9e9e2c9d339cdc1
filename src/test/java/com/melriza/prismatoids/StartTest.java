package com.melriza.prismatoids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import com.badlogic.gdx.Gdx;
import com.melriza.prismatoids.desktop.OfflineServices;
import com.melriza.prismatoids.ui.MainMenuScreen;
import com.melriza.prismatoids.ui.SplashScreen;
import app.background.FallingJem;
import app.core.Device;
import app.core.GameConfig;

/** The game starts on the splash and hands over to the main menu built from the mainMenu layout. */
public class StartTest extends Player {
    @Test
    public void splashHandsOverToTheMainMenu() throws Exception {
        // The game has to open on the splash; this is checked before any waiting.
        assertTrue(GameHarness.onGl(() -> GameHarness.game.getScreen() instanceof SplashScreen));
        // Waits up to 30 for the hand-over, since the splash must move to the main menu on its
        // own.
        GameHarness.await(() -> GameHarness.game.getScreen() instanceof MainMenuScreen, 30);
        MainMenuScreen menu = GameHarness.onGl(() -> (MainMenuScreen) GameHarness.game.getScreen());
        // The screen shown is the same instance the game keeps in mainMenuScreen.
        assertEquals(menu, GameHarness.game.mainMenuScreen);
        assertNotNull(GameHarness.onGl(() -> menu.getMenu().getButton("playButton")));
        assertTrue(GameHarness.onGl(() -> menu.getMenu().getButton("playButton").isVisible()));
        // every gem of the menu's background falls, so it leaves the screen and makes room for new ones
        GameHarness.onGl(() -> {
            // A hundred new gems rather than one, because each gem is built separately and their
            // speeds may differ.
            for (int i = 0; i < 100; i++)
                assertTrue(new FallingJem().getSpeed() > 0);
            return null;
        });
        // on a tablet held landscape the UI is 1920 across, and as high as the window's shape gives
        GameHarness.onGl(() -> {
            Device.setListener(new Device.DeviceListener() {
                public boolean isCompact() { return false; }
                public boolean isTablet() { return true; }
                public void onProgress(int val) {}
            });
            GameConfig.resetDimensions(); // as the menu's resize does, which sets the unit size too
            // For a 1280 by 720 window: high = 1920 * 720 / 1280 = 1080, and the unit size is 100
            // * 1080 / 960 = 112.5.
            float high = 1920f * Gdx.graphics.getHeight() / Gdx.graphics.getWidth();
            assertEquals(100f * high / 960f, GameConfig.unitSize, 0.01f);
            assertEquals(1920f, GameConfig.getUiHeight(), 0f);
            assertEquals(high, GameConfig.getUiWidth(), 0.01f);
            OfflineServices.register();
            // Worked out again after register, so the tests that follow don't keep the tablet
            // dimensions.
            GameConfig.resetDimensions();
            return null;
        });
    }
}
