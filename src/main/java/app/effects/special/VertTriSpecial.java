/*
 * A special drawn as three stacked shapes in one column, each picked at random on spawn. tick
 * rotates the stack by one position, and activate replaces it with three ordinary toids of the
 * current shapes at its own row and the two above. spawn sets animating, which makes
 * SpecialSpawner use the backup prototype, until activate clears it.
 */
package app.effects.special;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import app.board.PlayScreen;
import app.core.AppScreen;
import app.core.GameConfig;
import app.core.GameServices;

public class VertTriSpecial extends Toid {

    /**
     * Shape indices from bottom to top, kept in step with frameSets so that position i draws frame
     * set i.
     */
    private int[] specialShapes = new int[3];
    private Array<TextureRegion[]> frameSets = new Array<TextureRegion[]>();

    @Override
    public boolean isSpecial() {
        return true;
    }

    @Override
    public Toid spawn(int c, int r, float s, int ignoredShape) {
        Gdx.app.debug("VertTriToid", "Spawning new VertTriToid!");
        // The shape argument is ignored, and the method returns this same instance.
        typeIndex = -1;

        speed = s;

        column = c;
        row = r;
        drawY = PlayScreen.getRowY(row);
        drawX = targetX = PlayScreen.getColumnX(column);
        visible = true;
        falling = true;
        exploded = false;

        lifetime = 10000f;
        frameTimer = frameDuration;
        marked = false;
        frameSets.clear();

        for (int i = 0; i < 3; i++) {
            specialShapes[i] = MathUtils.random.nextInt(GameConfig.shapeNames.length);
            frameSets.add(AppScreen.getInstance().shapeFrames.get(specialShapes[i]));
        }

        // The same frameIndex is used for all three sets, which relies on each shape having at
        // least as many frames as the first.
        frames = frameSets.get(0);

        frameIndex = MathUtils.random.nextInt(frameSets.get(0).length);
        // One pass through the frames spans 2 units of delta; with 20 frames, each frame lasts
        // 0.1.
        frameDuration = 2f / frames.length;

        animating = true;
        // Scale fits the frame width to one tile, for example 48 / 96 = 0.5.
        scale = (float) GameConfig.tileSize / frames[0].getRegionWidth();
        return this;
    }


    @Override
    public void drawShadow(SpriteBatch batch, float aniZoom, float drawOffsetX, float drawOffsetY, float drawShadowOffset) {
        final Color c = batch.getColor().cpy();

        batch.setColor(GameConfig.shadowColor);
        for (int i = 0; i < 3; i++) {
            TextureRegion f = frameSets.get(i)[frameIndex];
            // Each shadow is shifted right and down by drawShadowOffset, and the stack rises one
            // tile per shape from the bottom.
            batch.draw(f, drawX + drawOffsetX + drawShadowOffset, drawY + drawOffsetY - drawShadowOffset + i * GameConfig.tileSize, GameConfig.tileSize, GameConfig.tileSize);
        }

        batch.setColor(c);
    }

    @Override
    public void tick() {
        if (GameServices.getSaveData().isSoundOn())
            AppScreen.getInstance().tickSound.play();
        // rotate the three stacked shapes by one position
        int oldIndex = specialShapes[2];
        specialShapes[2] = specialShapes[1];
        specialShapes[1] = specialShapes[0];
        specialShapes[0] = oldIndex;
        TextureRegion[] oldFrames = frameSets.get(2);
        frameSets.set(2, frameSets.get(1));
        frameSets.set(1, frameSets.get(0));
        frameSets.set(0, oldFrames);
    }

    @Override
    protected void animateFrames(float delta) {
        if (visible) {
            if (frameTimer <= 0) {
                frameTimer = frameDuration;
                if (++frameIndex >= frameSets.get(0).length)
                    frameIndex = 0;
            }

            frameTimer -= (delta);

            // When lifetime runs out the special is hidden, which also stops its animation.
            lifetime -= (delta);
            if (lifetime <= 0)
                visible = false;
        }
    }

    @Override
    public boolean activate(float aniZoom) {
        // replace this special with three stacked toids of the current shapes
        SpecialSpawner.replaceSpecial(this, 0f, specialShapes[0]);
        // The bottom toid reuses the special's own cell, so only the two toids above it raise the
        // column height.
        SpecialSpawner.spawnSpecial(column, row + 1, 0f, specialShapes[1]);
        PlayScreen.incrementColumnHeight(column);
        SpecialSpawner.spawnSpecial(column, row + 2, 0f, specialShapes[2]);
        PlayScreen.incrementColumnHeight(column);
        // Clearing animating lets SpecialSpawner pick this prototype again.
        animating = false;
        return true;
    }


    @Override
    public void draw(SpriteBatch batch, float aniZoom, float drawOffsetX, float drawOffsetY) {
        for (int i = 0; i < 3; i++) {
            TextureRegion f = frameSets.get(i)[frameIndex];
            batch.draw(f, drawOffsetX + drawX, drawY + drawOffsetY + i * GameConfig.tileSize, GameConfig.tileSize, GameConfig.tileSize);
        }
    }

    @Override
    public void drawScaled(SpriteBatch batch, float drawX, float drawY, float aniZoom, float alpha) {

        // Alpha tints the whole stack, and afterwards the tint goes back to opaque white rather
        // than to the earlier colour.
        batch.setColor(1, 1, 1, alpha);
        for (int i = 0; i < 3; i++) {
            TextureRegion f = frameSets.get(i)[frameIndex];
            batch.draw(f, drawX, drawY + i * GameConfig.tileSize * aniZoom, GameConfig.tileSize * aniZoom, GameConfig.tileSize * aniZoom);
        }
        batch.setColor(1, 1, 1, 1);
    }
}
