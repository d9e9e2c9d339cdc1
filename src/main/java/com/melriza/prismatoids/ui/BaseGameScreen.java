package com.melriza.prismatoids.ui;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.melriza.prismatoids.ui.layout.LayoutClickListener;
import app.core.AppScreen;
import app.core.GameServices;

/**
 * Base screen that loads and reloads the UI assets.
 */
public abstract class BaseGameScreen extends LayoutClickListener implements Screen {
	private static final String TAG = BaseGameScreen.class.toString();
	protected Game game;

	/**
	 * Begins to load the assets for the UI, supplied by the AppScreen
	 */
	public BaseGameScreen(Game g) {
		// Called before anything else so the singleton exists before its assets are requested.
		AppScreen.getInstance();
		game = g;
		AppScreen.getInstance().loadAssets();
	}

	@Override
	public void dispose() {}

	@Override
	public void hide() {}

	@Override
	public void pause() {}

	@Override
	public void resize(int width, int height) {
		// A resize reloads the assets with the current settings, since the screen size may change
		// what must be loaded.
		AppScreen.getInstance().load(GameServices.getSaveData().isHigherGraphics());
	}

	@Override
	public void resume() {
		AppScreen.getInstance().load(GameServices.getSaveData().isHigherGraphics());
		// Waits until loading completes before resuming. The loop only logs, so it ends only if
		// loading finishes on another thread.
		while (!AppScreen.getInstance().isLoaded()) {
			Gdx.app.debug(TAG, "Reloading assets");
		}
	}
}
