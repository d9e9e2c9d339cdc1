/*
 * Runs a two-step rating prompt through choice dialogs: picking the button whose text equals the
 * localized "ask1Yes" opens the store page, and any other choice shows a follow-up message whose
 * answer is ignored.
 */
package com.melriza.prismatoids.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.melriza.prismatoids.ui.layout.LayoutManager;
import app.core.GameConfig;
import app.core.GameServices;

public class RatePrompt {
	private final Stage stage;
	private final Skin skin;

	public RatePrompt(Stage stage, Skin skin) {
		this.stage = stage;
		this.skin = skin;
	}

	public void show() {
		ChoiceDialog.showChoiceDialog(new ChoiceDialog.ResultListener() {
			@Override
			public void onChoice(String result) {
				if (result.equals(LayoutManager.getText("ask1Yes", ""))) {
					Gdx.net.openURI(GameConfig.getStoreUrl());
				}
				else {
					ChoiceDialog.showChoiceDialog(new ChoiceDialog.ResultListener() {
						@Override
						public void onChoice(String result) {
							// do nothing
						}
					}, stage, skin, LayoutManager.getText("askNoTitle", ""),
							LayoutManager.getText("askNo", ""), LayoutManager.getText("askNoButtons", ""));
				}

				// Set after either branch, so the game-over dialog's check stops offering the
				// prompt.
				GameServices.getSaveData().setRatingsAsked(true);
			}
		}, stage, skin, LayoutManager.getText("ask1Title", ""), LayoutManager.getText("ask1", ""),
				LayoutManager.getText("ask1Buttons", ""));
	}
}
