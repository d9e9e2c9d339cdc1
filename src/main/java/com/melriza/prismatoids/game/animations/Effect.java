/*
 * Per-frame visual effect; the implementations return false from draw when finished.
 */
package com.melriza.prismatoids.game.animations;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public interface Effect
{
    boolean draw(SpriteBatch batcher, float delta, float x, float y);
    boolean isReward();
}
