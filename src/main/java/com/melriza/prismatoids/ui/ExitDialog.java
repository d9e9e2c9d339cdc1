package com.melriza.prismatoids.ui;

import com.badlogic.gdx.Gdx;
import com.melriza.prismatoids.ui.layout.LayoutContainer;
import com.melriza.prismatoids.ui.layout.LayoutDialog;
import com.melriza.prismatoids.ui.layout.LayoutManager;
import app.core.AppScreen;
import app.core.GameServices;

/**
 * Handles when the game should be exited or not
 */
public class ExitDialog extends LayoutDialog {

	public ExitDialog(LayoutContainer container) {
		super(LayoutManager.getLayout("exit"), container);
	}

	/**
	 * If "yes" is selected then quit, if "no" the assets are reloaded and the dialog is hidden
	 *
	 * @param o The chosen result
	 */
	@Override
	protected void result(Object o) {
		String result = (String) o;

		// Results other than "yes" and "no" leave the dialog open.
		switch (result) {
			case "yes":
				Gdx.app.exit();
				break;
			case "no":
				// Assets are reloaded before hiding, so the screen behind is redrawn with the
				// current settings.
				AppScreen.getInstance().load(GameServices.getSaveData().isHigherGraphics());
				AppScreen.getInstance().setMusicEnabled(GameServices.getSaveData().isMusicOn());
				hide();
				break;
		}
	}
}
