/*
 * Draws a short, thin red beam from a tile along the horizontal or vertical direction of a
 * blaster. The sprite is anchored half a tile along the beam axis and a quarter tile across it.
 * Each draw call stretches the sprite along the axis by progress times length, so the beam grows
 * with accumulated delta while its alpha follows fade.
 */
package com.melriza.prismatoids.game.animations;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import app.core.AppScreen;
import app.core.GameConfig;
import app.effects.special.Blaster;

public class BeamEffect implements Effect {

    private float timeLeft = 0.5f;
    private float progress;

    private Sprite sprite;
    private Blaster.Orientation orientation;

    private float originX;
    private float originY;
    private int length = 150;
    private float fade;

    public BeamEffect(float x, float y, Blaster.Orientation orientation) {

        this.orientation = orientation;
        sprite = new Sprite(AppScreen.getInstance().beamRegion);
        sprite.setColor(new Color(1, 0, 0, 0.7f));
        // With a tileSize of 64 and a horizontal beam, the origin is x + 32 and y + 16; a vertical
        // beam swaps the two offsets.
        originX = x + GameConfig.tileSize / (orientation == Blaster.Orientation.HORIZONTAL ? 2 : 4);
        originY = y + GameConfig.tileSize / (orientation == Blaster.Orientation.HORIZONTAL ? 4 : 2);
        progress = 0;
        fade = 0;

        // The compound assignment truncates the scaled value back to an int.
        length *= GameConfig.uiScale;
    }

    @Override
    public boolean draw(SpriteBatch batcher, float delta, float x, float y)
    {
        sprite.setPosition(originX + x, originY + y);

        if(orientation == Blaster.Orientation.HORIZONTAL)
        {
            // The 0.25 cross scale keeps the beam thin. At progress 0.2 and length 150, the sprite
            // is stretched 30 times along x.
            sprite.setScale(progress * length, 0.25f);
        }
        else
        {
            sprite.setScale(0.25f, progress * length);
        }

        sprite.setAlpha(fade * 0.25f);
        if(timeLeft > 1f)
            fade += delta;
        else
            fade -= delta;

        progress += delta;

        sprite.draw(batcher);
        timeLeft -= delta;

        // timeLeft starts at 0.5, so the beam ends after about 0.5 of accumulated delta.
        return timeLeft >= 0;
    }

    @Override
    public boolean isReward() {
        return false;
    }
}
