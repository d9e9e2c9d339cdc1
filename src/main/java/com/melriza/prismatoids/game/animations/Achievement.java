/*
 * Shows a Play Games achievement as a toast window on a scene2d stage and takes it away after a
 * short time. The constructor looks up the achievement by id through GameServices, builds a window
 * with an icon, the name and the description, sizes it, adds it to the stage and starts a fade-in.
 * draw is called each frame with the frame delta, keeps the window on top, and returns false once
 * it has removed the window from the stage.
 */
package com.melriza.prismatoids.game.animations;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import app.core.GameConfig;
import app.core.GameServices;

public class Achievement extends RewardAnimation
{
    private Window window;
    private Stage stage;
    private float stateTime;

    public Achievement(String playServicesId, Stage stage, Skin skin) {
        super(0);

        this.stage = stage;
        com.melriza.prismatoids.social.Achievement data = GameServices.getAchievements().getAchievement(playServicesId);

        String title =  data.getName();
        String subTitle = data.getDesc();

        window = new Window("", skin, "achievement");
        window.align(Align.center | Align.bottom);

        Drawable back = skin.getDrawable("skin/buttonBack");

        window.setBackground(back);
        Image icon = new Image(skin.getDrawable("skin/rosette_button"));
        window.add(icon).left();

        Table text = new Table();
        text.add(new Label(title, skin, "icon")).left().expandX().row();
        Label subTitleLabel = new Label(subTitle, skin, "icon");
        text.add(subTitleLabel).left().expandX();

        window.add(text).padLeft(100);

        window.invalidateHierarchy();
        window.setMovable(false);


        // Width adds the background's left and right insets, the icon, the description label's
        // minimum width and 100 to match the text table's padLeft. For example, insets of 10 and
        // 10, a 64-wide icon and a 200-wide label give 384.
        float width = back.getLeftWidth() + back.getRightWidth() + icon.getPrefWidth() + subTitleLabel.getMinWidth() + 100;
        // Height counts only the vertical insets and the icon, not the two text rows.
        float height =  back.getTopHeight() + back.getBottomHeight() + icon.getPrefHeight();
        window.setSize(width, height);
        window.setPosition(GameConfig.getUiHeight() / 2 - width / 2, 50);
        // fadeOut(0) makes the window transparent at once, so it does not show at full opacity
        // during the 0.1 delay before the 0.5 fade-in.
        window.addAction(Actions.sequence(Actions.fadeOut(0f), Actions.delay(0.1f), Actions.fadeIn(0.5f, Interpolation.linear)));
        stage.addActor(window);

        this.stateTime = 0f;
    }

    @Override
    public boolean draw(SpriteBatch batcher, float delta, float x, float y)
    {
        // Runs every frame so the window stays above actors that were added to the stage later.
        window.setZIndex(100);

        // delta is summed as elapsed time, and the window is removed once the total reaches
        // 1.25.
        this.stateTime += delta;

        if(this.stateTime >= 1.25f)
        {
            window.addAction(Actions.fadeOut(0.5f, Interpolation.linear));
            stage.getActors().removeValue(window, true);

            return false;
        }

        return true;
    }
}
