/*
 * Shows the first frame of a fruit's animation centered over the board, moving up, growing and
 * fading. Each unit of delta raises it by 150 and adds 4 to its scale. alpha starts at 4 and is
 * divided by 4 when applied, so the icon fades out over 4 units of delta, and then draw returns
 * false.
 */
package com.melriza.prismatoids.game.animations;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import app.board.BoardRenderer;
import app.core.AppScreen;

public class FallingIcon implements Effect
{
    private float alpha = 4f;
    private float posY = 50f;
    private float scale = 1f;

    private Sprite sprite ;

    public FallingIcon(int fruitIndex) {

        sprite = new Sprite(AppScreen.getInstance().fruitFrames.get(fruitIndex)[0]);
    }

    @Override
    public boolean draw(SpriteBatch batch, float delta, float x, float y)
    {
        sprite.setAlpha(alpha / 4f);
        sprite.setY(posY);
        sprite.setScale(scale);
        sprite.setCenterX(BoardRenderer.getInstance().getHalfBoardWidth() + x);

        alpha -= delta;
        posY += delta * 150;
        scale += delta * 4f;

        sprite.draw(batch);

        return alpha > 0f;
    }

    @Override
    public boolean isReward() {
        return false;
    }
}
