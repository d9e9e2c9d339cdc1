/*
 * Builds a scrollable dialog of the player's saved statistics from the "stats" layout and handles
 * its buttons. The constructor fills a two-column table: each section header takes a row of its
 * own, and each stat takes a row with the name on the left and the value on the right. The
 * marathon and destruction sections are always shown, while the lightning and miner sections
 * appear only if that mode has at least one recorded play. Clicks on the login button sign the
 * player out, and a "close" result hides the dialog.
 */
package com.melriza.prismatoids.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import app.core.GameServices;
import com.melriza.prismatoids.social.AchievementsFacade;
import com.melriza.prismatoids.ui.layout.LayoutContainer;
import com.melriza.prismatoids.ui.layout.LayoutDialog;
import com.melriza.prismatoids.ui.layout.LayoutManager;

public class StatsScreen extends LayoutDialog {
	/**
	 * Looked up by the layout id "statsLogin" and matched by identity in clicked().
	 */
	private Button loginButton;
	
	public StatsScreen(LayoutContainer parent) {
		super(LayoutManager.getLayout("stats"), parent);
		
		Skin skin = LayoutManager.getSkin(layout);
		loginButton = layout.getButton("statsLogin");
		// The scroll bars stay visible instead of fading out.
		layout.getScrollPane("statScroll").setFadeScrollBars(false);
		Table list = layout.getTable("statsList");
		
		// Headers use the "stats" label style, and stat rows use "achieved", with a 5 px left pad
		// on the name.
		list.add(new Label("Marathon Mode", skin, "stats")).left().expandX().row();
		list.add(new Label("High Score", skin, "achieved")).padLeft(5f).left();
		// Values are right-aligned, and expandX lets the value column take the spare width.
		list.add(new Label(Long.toString(GameServices.getSaveData().getMarBestScore()), skin, "achieved")).right().expandX();
		list.row();
		list.add(new Label("Highest Level", skin, "achieved")).padLeft(5f).left();
		list.add(new Label(Long.toString(GameServices.getSaveData().getMarBestLevel()), skin, "achieved")).right().expandX();
		list.row();
		list.add(new Label("Total Time", skin, "achieved")).padLeft(5f).left();
		list.add(new Label(GameServices.getSaveData().getMarTotalTimeText(), skin, "achieved")).right().expandX();
		list.row();
		list.add(new Label("Total Plays", skin, "achieved")).padLeft(5f).left();
		list.add(new Label(String.valueOf(GameServices.getSaveData().getMarTotalPlays()), skin, "achieved"))
			.right().expandX().row();
		list.row();
		
		// Lightning stats are skipped entirely when the timed play count is zero.
		if(GameServices.getSaveData().getTimedTotalPlays() > 0) {
			list.add(new Label("Lightning Mode", skin, "stats")).left().expandX().row();
			list.add(new Label("High Score", skin, "achieved")).padLeft(5f).left();
			list.add(new Label(Long.toString(GameServices.getSaveData().getTimedBestScore()), skin, "achieved"))
				.right().expandX();
			list.row();
			list.add(new Label("Highest Level", skin, "achieved")).padLeft(5f).left();
			list.add(new Label(Long.toString(GameServices.getSaveData().getTimedBestLevel()), skin, "achieved"))
				.right().expandX();
			list.row();
			list.add(new Label("Total Time", skin, "achieved")).padLeft(5f).left();
			list.add(new Label(GameServices.getSaveData().getTimedTotalTimeText(), skin, "achieved")).right().expandX();
			list.row();
			list.add(new Label("Total Plays", skin, "achieved")).padLeft(5f).left();
			list.add(new Label(String.valueOf(GameServices.getSaveData().getTimedTotalPlays()), skin, "achieved"))
				.right().expandX().row();
			list.row();
		}

		// The same rule applies to the miner section, keyed on its own play count.
		if(GameServices.getSaveData().getMinerTotalPlays() > 0) {
			list.add(new Label("Fruit Miner Mode", skin, "stats")).left().expandX().row();
			list.add(new Label("High Score", skin, "achieved")).padLeft(5f).left();
			list.add(new Label(Long.toString(GameServices.getSaveData().getMinerBestScore()), skin, "achieved"))
				.right().expandX();
			list.row();
			list.add(new Label("Highest Level", skin, "achieved")).padLeft(5f).left();
			list.add(new Label(Long.toString(GameServices.getSaveData().getMinerBestLevel()), skin, "achieved"))
				.right().expandX();
			list.row();
			list.add(new Label("Total Time", skin, "achieved")).padLeft(5f).left();
			list.add(new Label(GameServices.getSaveData().getMinerTotalTimeText(), skin, "achieved")).right().expandX();
			list.row();
			list.add(new Label("Total Plays", skin, "achieved")).padLeft(5f).left();
			list.add(new Label(String.valueOf(GameServices.getSaveData().getMinerTotalPlays()), skin, "achieved"))
				.right().expandX().row();
			list.row();
		}
		
		// Per-color counts come after the overall total, one row each.
		list.add(new Label("Destruction", skin, "stats")).left().expandX().row();
		list.add(new Label("Total Toids", skin, "achieved")).padLeft(5f).left();
		list.add(new Label(Long.toString(GameServices.getSaveData().getTotalToids()), skin, "achieved")).right().expandX();
		list.row();
		list.add(new Label("Red Toids", skin, "achieved")).padLeft(5f).left();
		list.add(new Label(Long.toString(GameServices.getSaveData().getRedToids()), skin, "achieved")).right().expandX();
		list.row();
		list.add(new Label("Yellow Toids", skin, "achieved")).padLeft(5f).left();
		list.add(new Label(Long.toString(GameServices.getSaveData().getYellowToids()), skin, "achieved")).right().expandX();
		list.row();
		list.add(new Label("Orange Toids", skin, "achieved")).padLeft(5f).left();
		list.add(new Label(Long.toString(GameServices.getSaveData().getOrangeToids()), skin, "achieved")).right().expandX();
		list.row();
		list.add(new Label("Blue Toids", skin, "achieved")).padLeft(5f).left();
		list.add(new Label(Long.toString(GameServices.getSaveData().getBlueToids()), skin, "achieved")).right().expandX();
		list.row();
		list.add(new Label("Green Toids", skin, "achieved")).padLeft(5f).left();
		list.add(new Label(Long.toString(GameServices.getSaveData().getGreenToids()), skin, "achieved")).right().expandX();
		list.row();
	}

	@Override
	public void clicked(Actor actor) {
		// The base handling runs first, then this class checks for its own button.
		super.clicked(actor);
		
		// Walk up to the enclosing button, if any
		Actor target = actor;
		// The clicked actor may be a child inside a button, for example its label, so the parent
		// chain is walked up to the first Button.
		while(target != null && !(target instanceof Button)) {
			target = target.getParent();
		}
		
		// If no Button ancestor is found, the clicked actor itself is compared instead.
		if(((target != null) ? target : actor) == loginButton) {
			AchievementsFacade.getInstance().signOut();
		}
	}

	@Override
	protected void result(Object object) {
		String result = (String) object;
		
		// Only the "close" result is acted on; any other string is ignored.
		if(result.equals("close")) {
			hide();
		}
	}
}
