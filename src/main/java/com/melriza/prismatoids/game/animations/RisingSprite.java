/*
 * Shows a sprite centered horizontally over the board that rises, grows and fades. alpha starts at
 * 3 and is divided by 3 when applied, so the sprite fades over 3 units of delta, and then draw
 * returns false. Rise speed and growth are multiplied by GameConfig.uiScale; at a uiScale of 1 the
 * sprite rises 300 per unit of delta.
 */
package com.melriza.prismatoids.game.animations;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import app.board.BoardRenderer;
import app.core.AppScreen;
import app.core.GameConfig;

public class RisingSprite implements Effect
{
    private float alpha = 3f;
    private float posY = 100f;
    private float scale;

    private Sprite sprite ;
    private float riseSpeed;

    public RisingSprite() {

        sprite = new Sprite(AppScreen.getInstance().risingRegion);
        scale = 0.75f * GameConfig.uiScale;
        riseSpeed = 300f * GameConfig.uiScale;
    }

    @Override
    public boolean draw(SpriteBatch batch, float delta, float x, float y)
    {
        sprite.setAlpha(alpha / 3f);

        sprite.setY(posY);
        sprite.setScale(scale);
        sprite.setCenterX(BoardRenderer.getInstance().getHalfBoardWidth() + x);

        alpha -= delta;
        posY += delta * riseSpeed;
        scale += delta * 0.33f * GameConfig.uiScale;

        sprite.draw(batch);

        return alpha > 0f;
    }

    @Override
    public boolean isReward() {
        return false;
    }
}
