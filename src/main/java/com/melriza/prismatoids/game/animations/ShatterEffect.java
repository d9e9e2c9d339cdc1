/*
 * Starts a pooled particle burst at a point, tinted with a given colour, and reports from each
 * draw whether it is still running.
 */
package com.melriza.prismatoids.game.animations;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import app.core.AppScreen;

public class ShatterEffect implements Effect {

    /**
     * Shared by every instance and created on first construction from the template on AppScreen,
     * starting with room for 5 effects and keeping at most 100 free ones.
     */
    static private ParticleEffectPool pool;
    private ParticleEffectPool.PooledEffect effect;

    public ShatterEffect(float x, float y, Color tint) {
        if (pool == null) {
            pool = new ParticleEffectPool(AppScreen.getInstance().shatterEffect, 5, 100);
        }

        effect = pool.obtain();
        effect.setPosition(x, y);
        ParticleEmitter emitter = effect.findEmitter("Shatter");
        // Replaces the emitter's tint with one opaque colour; the template needs an emitter named
        // Shatter.
        emitter.getTint().setColors(new float[] { tint.r, tint.g, tint.b, 1 });
        effect.start();
    }

    @Override
    public boolean isReward() {
        return false;
    }

    @Override
    public boolean draw(SpriteBatch batch, float delta, float x, float y) {
        // The x and y arguments are not used here; the position was fixed at construction.
        effect.draw(batch, delta);
        return !effect.isComplete();
    }
}
