package com.melriza.prismatoids.ui;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

/**
 * Handles input for the Back Button
 */
class BackKeyListener extends InputListener {

	final MainMenuScreen owner;

	/**
	 * @param owner Menu screen to call the handler
	 */
	BackKeyListener(MainMenuScreen owner) {
		this.owner = owner;
	}

	/**
	 * Check if the proper key is pressed
	 *
	 * @param event Pertinent arguments for the event
	 * @param keycode Numerical code for the key
	 */
	@Override
	public boolean keyDown(InputEvent event, int keycode) {
		// Both Android back and desktop escape go to the same handler.
		if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
			owner.showExitDialog();
		}
		// The parent result is returned, so the event is not marked handled even when the key was
		// acted on.
		return super.keyDown(event, keycode);
	}
}
