/*
 * In-game pause dialog built from the "paused" layout, acting on whichever play screen the shared
 * BoardRenderer holds. changed() and clicked() do nothing when no screen is attached. The buttons
 * resume play (the return button also disables the screen's input), toggle music and sound, and
 * the list changes the on-screen control scheme, with settings written straight to the save data.
 */
package com.melriza.prismatoids.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.melriza.prismatoids.ui.layout.LayoutContainer;
import com.melriza.prismatoids.ui.layout.LayoutDialog;
import com.melriza.prismatoids.ui.layout.LayoutManager;
import app.board.BoardRenderer;
import app.board.PlayScreen;
import app.core.AppScreen;
import app.core.GameServices;
import app.core.QualityLevel;

public class PauseDialog extends LayoutDialog {
    private final Button pauseReturnButton, pausePlayButton, pauseMusicButton, pauseSoundButton;
    private final SelectBox<String> pauseOscSelect;

    public PauseDialog(LayoutContainer owner) {
        super(LayoutManager.getLayout("paused"), owner);
        pauseReturnButton = layout.getButton("pauseReturn");
        pausePlayButton = layout.getButton("pausePlay");
        pauseMusicButton = layout.getButton("pauseMusic");
        pauseSoundButton = layout.getButton("pauseSound");
        // The toggles and the list start from the saved settings each time the dialog is built.
        pauseSoundButton.setChecked(GameServices.getSaveData().isSoundOn());
        pauseMusicButton.setChecked(GameServices.getSaveData().isMusicOn());

        pauseOscSelect = layout.getSelectBox("pauseOscSelect");
        if (pauseOscSelect != null) {
            pauseOscSelect.setSelectedIndex(GameServices.getSaveData().getOnScreenControls().ordinal());
        }
    }


    @Override
    public void changed(Actor o) {
        PlayScreen screen = BoardRenderer.getInstance().getScreen();
        if (screen == null) {
            return;
        }
        if (o == pauseOscSelect) {
            // Same index-to-QualityLevel mapping as the main menu's list; the play UI is rebuilt
            // and the game resumed even when the choice is unchanged.
            int qi = pauseOscSelect.getSelectedIndex();
            if (qi > -1 && qi != GameServices.getSaveData().getOnScreenControls().ordinal()) {
                GameServices.getSaveData().setOnScreenControls(QualityLevel.values()[qi]);
            }
            screen.rebuildUi();
            screen.setPaused(false);
            hide();
        }
    }

    @Override
    public void clicked(Actor o) {
        super.clicked(o);
        PlayScreen screen = BoardRenderer.getInstance().getScreen();
        if (screen == null) {
            return;
        }

        Actor button = o;
        // Climbs from the touched actor to its enclosing Button; if there is none, o keeps the
        // original actor.
        while (button != null && !(button instanceof Button)) {
            button = button.getParent();
        }
        if (button != null) {
            o = button;
        }

        if (o == pauseReturnButton) {
            screen.disableInput();
            screen.setPaused(false);
            hide();
        }

        if (o == pausePlayButton) {
            screen.setPaused(false);
            hide();
        }

        if (o == pauseMusicButton) {
            boolean on = pauseMusicButton.isChecked();
            GameServices.getSaveData().setMusicOn(on);
            AppScreen.getInstance().setMusicEnabled(GameServices.getSaveData().isMusicOn());
            // cancel() keeps the dialog open after this click, so both toggles can be changed
            // before resuming.
            cancel();
        }
        if (o == pauseSoundButton) {
            boolean on = pauseSoundButton.isChecked();
            GameServices.getSaveData().setSoundOn(on);
            cancel();
        }

    }

    @Override
    protected void result(Object object) {
        // For button results, "pauseReturn" also disables the play screen's input; any result
        // unpauses and hides.
        if (object.equals("pauseReturn")) {
            BoardRenderer.getInstance().getScreen().disableInput();
        }

        BoardRenderer.getInstance().getScreen().setPaused(false);
        hide();

    }
}
