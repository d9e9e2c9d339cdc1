/*
 * Taps through the settings panel in a game started on a new temporary preferences directory. It
 * checks that the profile and the playing music follow each choice, quits with "yes" in the exit
 * dialog, then starts again on the same directory and expects the choices back in both the profile
 * and the panel's widgets. The class does not extend Player, so it starts the game itself through
 * startToMenu and ends it with GameHarness.stop.
 */
package com.melriza.prismatoids;

import static com.melriza.prismatoids.GameHarness.await;
import static com.melriza.prismatoids.GameHarness.onGl;
import static com.melriza.prismatoids.GameHarness.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import org.junit.Test;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.melriza.prismatoids.ui.ExitDialog;
import com.melriza.prismatoids.ui.MainMenuScreen;
import com.melriza.prismatoids.ui.layout.LayoutContainer;
import com.melriza.prismatoids.ui.layout.LayoutManager;
import app.core.AppScreen;
import app.core.GameConfig;
import app.core.GameServices;
import app.core.PlayerProfile;
import app.core.QualityLevel;

/** The settings panel changes the profile and the game; "yes" in the exit dialog quits; the next start has the choices. */
public class SettingsTest {
    @Test
    public void settingsChangeTheGameAndAreThereAfterQuittingAndStartingAgain() throws Exception {
        // A fresh directory means the second start can only read the settings this run wrote.
        String prefs = Files.createTempDirectory("prefs").toString();
        LayoutContainer menu = startToMenu(prefs);
        Table main = menu.getTable("main"), settings = menu.getTable("settingsMenu");
        tap(menu.getButton("settingsButton"));
        float up = GameConfig.getUiWidth();
        // Opening settings slides the main table up by the UI width while the settings table moves
        // to 0; taps are held back until both are in place within one unit and no longer
        // animating.
        await(() -> !main.hasActions() && Math.abs(main.getY() - up) < 1 && Math.abs(settings.getY()) < 1, 5);

        tap(menu.getButton("setMusic"));
        tap(menu.getButton("setSound"));
        tap(menu.getButton("setGraphics"));
        SelectBox<String> controls = menu.getSelectBox("setOscSelect");
        tap(controls);
        List<String> list = controls.getList();
        // The list is tapped only after it is on the stage and its scroll pane has finished
        // animating.
        await(() -> list.getStage() != null && !controls.getScrollPane().hasActions(), 5);
        // At three and a half item heights below the top edge, the tap lands in the middle of the
        // fourth row.
        tap(list, list.getWidth() / 2, list.getHeight() - 3.5f * list.getItemHeight()); // "Top"
        onGl(() -> {
            PlayerProfile profile = GameServices.getSaveData();
            assertFalse(profile.isMusicOn());
            assertFalse(AppScreen.getInstance().music.isPlaying());
            assertFalse(profile.isSoundOn());
            assertTrue(profile.isHigherGraphics());
            // The "Top" choice is stored as QualityLevel.HIGH.
            assertEquals(QualityLevel.HIGH, profile.getOnScreenControls());
            return null;
        });
        GameHarness.shot("/tmp/settings.png");
        tap(menu.getButton("settingsReturn"));
        // Returning reverses the slide: main goes back to 0 and settings to minus the UI width.
        await(() -> !main.hasActions() && Math.abs(main.getY()) < 1 && Math.abs(settings.getY() + up) < 1, 5);

        GameHarness.key(Input.Keys.ESCAPE);
        // Escape on the menu opens an ExitDialog; "yes" is tapped only after the dialog has
        // finished fading in.
        await(() -> GameHarness.onStage(main.getStage(), ExitDialog.class) != null
                && !GameHarness.onStage(main.getStage(), ExitDialog.class).hasActions(), 5);
        tap(LayoutManager.getLayout("exit").getButton("yes"));
        GameHarness.awaitExit(10);

        LayoutContainer again = startToMenu(prefs);
        onGl(() -> {
            PlayerProfile profile = GameServices.getSaveData();
            assertTrue(profile.isProfileValid());
            assertFalse(profile.isMusicOn() || again.getButton("setMusic").isChecked());
            assertFalse(profile.isSoundOn() || again.getButton("setSound").isChecked());
            assertTrue(profile.isHigherGraphics() && again.getButton("setGraphics").isChecked());
            assertEquals(QualityLevel.HIGH, profile.getOnScreenControls());
            // The select box is rebuilt from the saved HIGH value and shows its label, "Top",
            // again.
            assertEquals("Top", again.getSelectBox("setOscSelect").getSelected());
            return null;
        });
        GameHarness.stop();
    }

    private static LayoutContainer startToMenu(String prefs) throws Exception {
        // Audio is turned on before start so the music player exists and its isPlaying state means
        // something.
        GameHarness.audio = true;
        GameHarness.start(prefs);
        await(() -> GameHarness.game.getScreen() instanceof MainMenuScreen, 30);
        LayoutContainer menu = onGl(() -> GameHarness.game.mainMenuScreen.getMenu());
        // The menu counts as ready only once no Dialog is left on its stage, so the taps that
        // follow reach the menu itself.
        await(() -> GameHarness.onStage(menu.getTable("main").getStage(), Dialog.class) == null, 5);
        return menu;
    }
}
