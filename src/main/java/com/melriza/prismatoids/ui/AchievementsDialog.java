/*
 * Lists every achievement in the "achList" table of the "achievements" layout as a rosette image
 * beside its name and description, styled by whether the save data marks it earned. Clicks on the
 * "achLogin" button sign out through the achievements facade, and a "close" result hides the
 * dialog.
 */
package com.melriza.prismatoids.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.melriza.prismatoids.social.Achievement;
import com.melriza.prismatoids.social.AchievementsFacade;
import com.melriza.prismatoids.ui.layout.LayoutContainer;
import com.melriza.prismatoids.ui.layout.LayoutDialog;
import com.melriza.prismatoids.ui.layout.LayoutManager;
import app.core.GameServices;

/**
 * Displays the list of achievements along with if they are reached
 */
public class AchievementsDialog extends LayoutDialog {

	/**
	 * Label style names looked up in the layout's skin; earned and unearned rows differ only in
	 * this style.
	 */
	private final String achievedStr = "achieved";
	private final String unachievedStr = "unachieved";
	private Button login;

	public AchievementsDialog(LayoutContainer container) {
		super(LayoutManager.getLayout("achievements"), container);

		Skin skin = LayoutManager.getSkin(layout);
		login = layout.getButton("achLogin");

		Table content = layout.getTable("achList");

		for (Achievement achievement : GameServices.getAchievements().getAchievements()) {
			// Read once while the rows are built, so the styles reflect the save data at the time
			// the dialog was constructed.
			final boolean achieved = GameServices.getSaveData().isEarned(achievement);

			Image img = new Image(skin, "skin/rosette_button");
			content.add(img).left().prefSize(80);

			Table textCol = new Table(skin);
			textCol.add(new Label(achievement.getName(), skin, achieved ? achievedStr : unachievedStr)).left().row();
			textCol.add(new Label(achievement.getDesc(), skin, achieved ? achievedStr : unachievedStr)).left().expandX();
			// The text column takes the spare width, and row() ends the table row so the next
			// achievement starts below.
			content.add(textCol).left().padLeft(10).expandX().row();
		}
	}

	@Override
	public void clicked(Actor actor) {
		super.clicked(actor);

		// Walk up to the enclosing button, if any
		Actor button = actor;
		// A click can land on a label or image inside a button, so the nearest Button ancestor is
		// compared instead.
		while (button != null && !(button instanceof Button)) {
			button = button.getParent();
		}
		if (button != null) {
			actor = button;
		}

		if (actor == login) {
			AchievementsFacade.getInstance().signOut();
		}
	}

	@Override
	protected void result(Object object) {
		String action = (String) object;
		switch (action) {
			case "close":
				hide();
				break;
		}
	}
}
