/*
 * Game-mode picker over the main menu, built from the "playButtons" layout; a chosen mode goes to
 * MainMenuScreen.startGame(). Timed and miner modes are disabled on each show, and ignored on
 * click, until the save data marks them unlocked. A touch on the dialog's own background closes
 * it.
 */
package com.melriza.prismatoids.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.Align;
import com.melriza.prismatoids.ui.layout.LayoutDialog;
import com.melriza.prismatoids.ui.layout.LayoutManager;
import app.core.GameServices;
import app.game.mode.FruitMinerMode;
import app.game.mode.LightningMode;
import app.game.mode.MarathonMode;

class PlayDialog extends LayoutDialog {
    private final MainMenuScreen owner;
    private Button marathonButton, timeButton, minerButton;

    public PlayDialog(MainMenuScreen menu) {
        super(LayoutManager.getLayout("playButtons"), menu.getMenu());
        setOrigin(Align.center);
        owner = menu;
        setResizable(false);
        setMovable(false);
        marathonButton = layout.getButton("playMar");
        timeButton = layout.getButton("playTime");
        minerButton = layout.getButton("playMiner");
    }


    @Override
    public void clicked(Actor o) {
        super.clicked(o);
        Actor button = o;
        // Climbs to the enclosing Button so a touch on its label or image counts; the unlock flags
        // are checked again here as well as through the disabled state.
        while (button != null && !(button instanceof Button)) {
            button = button.getParent();
        }
        if (button != null) {
            o = button;
        }
        if (o == marathonButton) {
            owner.startGame(new MarathonMode());
        } else if (o == timeButton && GameServices.getSaveData().isTimedModeUnlocked()) {
            owner.startGame(new LightningMode());
        } else if (o == minerButton && GameServices.getSaveData().isMinerModeUnlocked()) {
            owner.startGame(new FruitMinerMode());
        }
    }


    @Override
    public boolean handle(Event event) {
        if (event instanceof InputEvent) {
            InputEvent inputEvent = (InputEvent) event;

            // A target of null or the dialog itself means the touch hit no child widget, so it
            // counts as a dismissal.
            if (inputEvent.getType() == InputEvent.Type.touchDown && (inputEvent.getTarget() == null || inputEvent.getTarget() == this)) {

                cancel();
                hide();
            }

        }
        return super.handle(event);
    }


    @Override
    public Dialog show(Stage stage) {
        // Refreshed on every show, so modes unlocked since the last show become usable.
        timeButton.setDisabled(!GameServices.getSaveData().isTimedModeUnlocked());
        minerButton.setDisabled(!GameServices.getSaveData().isMinerModeUnlocked());
        return super.show(stage);
    }
}
