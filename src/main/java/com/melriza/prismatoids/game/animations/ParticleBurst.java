/*
 * Plays one pooled burst particle effect at a fixed point until it finishes. The pool is created
 * on the first construction from the shared burst effect, with an initial capacity of 1 and at
 * most 10 free effects. draw switches to additive blending for the particles, then goes back to
 * standard alpha blending.
 */
package com.melriza.prismatoids.game.animations;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import app.core.AppScreen;

public class ParticleBurst implements Effect
{
    private static ParticleEffectPool pool;

    private ParticleEffectPool.PooledEffect effect;

    public ParticleBurst(float x, float y)
    {
        if(pool == null)
            pool = new ParticleEffectPool(AppScreen.getInstance().burstEffect, 1, 10);

        effect = pool.obtain();
        effect.setPosition(x, y);
        effect.start();
    }

    @Override
    public boolean draw(SpriteBatch batcher, float delta, float x, float y) {

        batcher.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);

        effect.draw(batcher, delta);
        batcher.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        return !effect.isComplete();
    }

    @Override
    public boolean isReward() {
        return false;
    }
}
