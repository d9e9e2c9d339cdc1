/*
 * Runs a round of play. Each frame it advances the play screen, then draws the board and score
 * through the shared batch with a static camera, then draws the play screen's stage. Once update
 * reports that input has ended, it switches to the main menu, and that switch hides this screen,
 * which saves the game and disposes the play screen.
 */
package com.melriza.prismatoids.ui;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import app.board.BoardRenderer;
import app.board.PlayScreen;
import app.core.AppScreen;
import app.core.GameConfig;
import app.core.GameServices;

/**
 * The in-game screen: drives the board and its renderer, and owns the camera they draw with.
 * When the board reports that input has ended, it returns to the main menu.
 */
public class CameraProvider extends BaseGameScreen {
	/**
	 * Static, so getCamera gives every caller the same camera this screen draws with, whatever the
	 * instance.
	 */
	private static final OrthographicCamera camera = new OrthographicCamera();
	private final PlayScreen screen;
	private final BoardRenderer renderer;

	public CameraProvider(Game game, PlayScreen screen, BoardRenderer renderer) {
		super(game);
		this.screen = screen;
		this.renderer = renderer;
	}

	public static Camera getCamera() {
		return camera;
	}

	@Override
	public void show() {
		screen.init();
		Gdx.input.setInputProcessor(screen.getInputProcessor());
		Gdx.input.setCatchBackKey(true);
	}

	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
		// The camera is rebuilt on each resize to the fixed UI size, with y pointing up.
		camera.setToOrtho(false, GameConfig.getUiHeight(), GameConfig.getUiWidth());
		renderer.resize(GameConfig.getUiHeight(), GameConfig.getUiWidth());
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// Game state advances before drawing, so the frame shows the updated board.
		boolean inputEnabled = screen.update(delta);
		SpriteBatch batch = AppScreen.getInstance().getBatch();
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		batch.begin();
		renderer.render(batch, delta);
		renderer.drawScore(batch, delta);
		batch.end();
		// The batch is ended before this, since a stage begins a batch of its own.
		screen.getStage().draw();
		// The switch comes only after the frame is drawn; setScreen then calls hide.
		if (!inputEnabled)
			game.setScreen(AppScreen.getInstance().mainMenuScreen);
	}

	@Override
	public void pause() {
		// This only marks the round as paused; it is undone through screen.resume.
		screen.setPaused(true);
	}

	@Override
	public void resume() {
		super.resume();
		screen.resume();
	}

	@Override
	public void hide() {
		GameServices.save();
		screen.dispose();
	}
}
