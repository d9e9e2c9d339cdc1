/*
 * One-shot scene2d action that ends the menu's fade sequence: with a games-service sign-in it
 * fades the gMenu table in over one second, otherwise it makes that table ignore touches, then
 * returns true to finish.
 */
package com.melriza.prismatoids.ui;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.melriza.prismatoids.social.AchievementsFacade;

class MenuFadeAction extends Action {
    final MainMenuScreen screen;

    MenuFadeAction(MainMenuScreen mainMenuScreen) {
        screen = mainMenuScreen;
    }

    @Override
    public boolean act(float delta) {
        if (AchievementsFacade.getInstance().isSignedIn()) {
            screen.gMenuTable.addAction(Actions.alpha(1, 1));
        } else {
            screen.gMenuTable.addAction(Actions.touchable(Touchable.disabled));
        }
        return true;
    }
}
