/*
 * Plays one reward animation, chosen by index from the shared list on AppScreen, as an effect
 * centred on the board that grows in and then fades away. Each draw renders the frame for the time
 * so far and then adds delta to that time, so the caller keeps drawing it while draw returns true.
 * The effect lasts 1.75 seconds: it scales in over the first second and fades over the last half
 * second. reset rewinds the time so the same object can play again.
 */
package com.melriza.prismatoids.game.animations;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import app.board.BoardRenderer;
import app.core.AppScreen;
import app.core.GameConfig;

public class RewardAnimation implements Effect{

    private final Sprite rewardSprite;
    final private Animation<TextureRegion> reward;
    private final String TAG = "Reward";
    /**
     * Seconds drawn so far; zero before the first draw and after reset, which is what inUse tests.
     */
    private float stateTime;
    private Interpolation scaler = new Interpolation.SwingOut(2);

    public RewardAnimation(int index){
        reward = AppScreen.getInstance().rewardAnimations.get(index);
        rewardSprite = new Sprite();
    }

    @Override
    public boolean draw(SpriteBatch batch, float delta, float x, float y) {
        // SwingOut(2) overshoots past 1 before settling at full size after the first second; the
        // UI scale is then applied on top.
        float scale = scaler.apply(Math.min(stateTime, 1f)) * GameConfig.uiScale;
        TextureRegion region = reward.getKeyFrame(stateTime, true);
        float width = region.getRegionWidth();
        float height = region.getRegionHeight();

        rewardSprite.setRegion(region);
        // Fade out during the last half second
        float alpha = 1.75f - stateTime <= 0.5f ? (1.75f - stateTime) * 2 : 1f;
        // After 1.75 the remainder is negative, so it is clamped to fully transparent.
        alpha = alpha < 0 ? 0 : alpha;
        rewardSprite.setAlpha(alpha);
        rewardSprite.setSize(width, height);
        rewardSprite.setCenter(BoardRenderer.getInstance().getHalfBoardWidth() + x, BoardRenderer.getInstance().getHalfBoardHeight() + y);
        // The origin is set after the size so that the scale below grows the sprite about its
        // centre.
        rewardSprite.setOriginCenter();
        rewardSprite.setScale(scale);
        rewardSprite.draw(batch);
        stateTime += delta;
        return stateTime <= 1.75f;
    }

    @Override
    public boolean isReward() {
        return true;
    }

    public boolean inUse() {
        return stateTime > 0;
    }

    public void reset() {
        stateTime = 0;
    }
}
