/*
 * Shows the end-of-game result for the current play screen: show() writes its score and best score
 * into the "gameOver" layout labels and may open a rate prompt. Button clicks either restart the
 * board or disable its input before hiding, or share a text built from level, score and mode name.
 * result() handles the same "overPlay" and "overReturn" ids and hides afterwards.
 */
package com.melriza.prismatoids.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.melriza.prismatoids.social.SnapshotManager;
import com.melriza.prismatoids.social.TwitterShare;
import com.melriza.prismatoids.ui.layout.LayoutContainer;
import com.melriza.prismatoids.ui.layout.LayoutDialog;
import com.melriza.prismatoids.ui.layout.LayoutManager;
import app.board.BoardRenderer;
import app.board.PlayScreen;
import app.core.GameConfig;
import app.core.GameServices;
import app.game.mode.MarathonMode;

/**
 * Dialog prompt when the game ends
 */
public class GameOverDialog extends LayoutDialog {

	/**
	 * Controls from the "gameOver" layout, resolved once in the constructor.
	 */
	private final Button returnButton;
	private final Button playButton;
	private final Button tweetButton;
	private final Button postButton;
	private final Label scoreLabel;
	private final Label bestLabel;

	/**
	 * Construct dialog
	 */
	public GameOverDialog(LayoutContainer container) {
		super(LayoutManager.getLayout("gameOver"), container);

		returnButton = layout.getButton("overReturn");
		playButton = layout.getButton("overPlay");
		tweetButton = layout.getButton("overTweet");
		postButton = layout.getButton("overPost");
		scoreLabel = layout.getLabel("overScore");
		bestLabel = layout.getLabel("overBest");
	}

	@Override
	public void clicked(Actor actor) {
		super.clicked(actor);
		// Fetched on each click from the board renderer, so the dialog acts on whichever play
		// screen is current.
		PlayScreen screen = BoardRenderer.getInstance().getScreen();

		// Walk up to the enclosing button, if any
		Actor button = actor;
		// A click on a child of a button counts as a click on that button.
		while (button != null && !(button instanceof Button)) {
			button = button.getParent();
		}

		if (button != null) {
			actor = button;
		}

		if (actor == returnButton) {
			screen.disableInput();
			hide();
		}
		if (actor == playButton) {
			screen.restart();
			hide();
		}

		// Built on every click before the share checks, reading level and score through the
		// MarathonMode cast.
		final String shareStr = GameConfig.buildLevelShare(((MarathonMode) screen.getOwner()).getLevel(), ((MarathonMode) screen.getOwner()).getScore(), screen.getOwner().getName());

		if (actor == tweetButton) {
			TwitterShare.shareScore(shareStr, GameConfig.getStoreUrl());
		}
		if (actor == postButton) {
			// The share text and the game's Facebook page go to the Facebook share dialog (when a
			// bridge is set).
			SnapshotManager.shareLink(shareStr, "https://www.facebook.com/PrismaToidsGame");
		}
	}

	/**
	 * Restarts the game or returns depending on the chosen button, then hides the dialog
	 *
	 * @param o The chosen result
	 */
	@Override
	protected void result(Object o) {
		String result = (String) o;

		switch (result) {
			case "overPlay":
				BoardRenderer.getInstance().getScreen().restart();
				break;
			case "overReturn":
				BoardRenderer.getInstance().getScreen().disableInput();
				break;
		}
		// Runs for any result value, including ones matching neither case.
		hide();
	}

	@Override
	public Dialog show(Stage stage) {
		Dialog dialog = super.show(stage);
		// The score comes from the mode cast to MarathonMode, the best score from the owner
		// itself.
		long score = ((MarathonMode) BoardRenderer.getInstance().getScreen().getOwner()).getScore();
		long best = BoardRenderer.getInstance().getScreen().getOwner().getBestScore();
		scoreLabel.setText(String.valueOf(score));
		bestLabel.setText(String.valueOf(best));

		/**
		 * Prompt to rate
		 */
		if (!GameServices.getSaveData().isRatingsAsked() && BoardRenderer.getInstance().getScreen().getOwner().getBestLevel() > 10 && score >= best) {
			// Shown only when ratings were never asked, the best level exceeds 10 and this score
			// at least equals the best; for example best level 12 with score 5000 and best 5000
			// opens it, while score 4000 does not.
			new RatePrompt(stage, getSkin()).show();
		}

		return dialog;
	}
}
