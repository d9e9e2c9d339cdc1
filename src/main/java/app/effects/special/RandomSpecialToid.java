/*
 * Runs a single-tile special that falls like a plain tile but cycles its tint through random
 * palette colours, and when activated asks SpecialSpawner to replace it with a random shape. spawn
 * picks the first two tints, update swaps them every quarter second, and draw shows only tintA.
 */
package app.effects.special;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import app.board.PlayScreen;
import app.core.AppScreen;
import app.core.GameConfig;
import app.core.GameServices;

public class RandomSpecialToid extends Toid {
  /**
   * tintA is the colour drawn now; tintB is the colour it switches to next.
   */
  private Color tintA, tintB;
  private float tintTimer = 0.25f;

  public Toid spawn(int hostColumn, int hostRow, float speed, int typeIndex) {
    Gdx.app.debug("RandomSpecialToid", "Spawning new Random special Toid!");

    frames = AppScreen.getInstance().specialFrames.get(1);
    frameIndex = MathUtils.random.nextInt(frames.length);
    this.speed = speed;
    column = hostColumn;
    row = hostRow;
    drawY = PlayScreen.getRowY(row);
    drawX = PlayScreen.getColumnX(column);
    targetX = drawX;
    visible = true;
    falling = true;
    exploded = false;
    // Gives one full animation cycle per second: with 10 frames, each shows for 0.1 s.
    frameDuration = 1.0f / frames.length;
    lifetime = 10000f;
    frameTimer = frameDuration;
    pauseTimer = 0;
    marked = false;
    animating = true;
    // Both start as one random colour, then tintB is redrawn until it differs, so the first swap
    // shows a new colour.
    tintA = tintB = GameConfig.palette[MathUtils.random(GameConfig.palette.length - 1)];
    while ((tintB = GameConfig.palette[MathUtils.random(GameConfig.palette.length - 1)]) == tintA)
      ;
    scale = (float)GameConfig.tileSize / frames[0].getRegionWidth();
    return this;
  }

  public void drawShadow(SpriteBatch batch, float aniZoom, float drawOffsetX, float drawOffsetY, float drawShadowOffset) {
    Color c = batch.getColor().cpy();
    batch.setColor(GameConfig.shadowColor);
    batch.draw(frames[frameIndex], drawOffsetX + drawX + drawShadowOffset, drawOffsetY + drawY - drawShadowOffset,
        GameConfig.tileSize, GameConfig.tileSize);
    batch.setColor(c);
  }

  @Override
  public boolean isSpecial() {return true;}

  @Override
  public boolean activate(float aniZoom) {
    if (GameServices.getSaveData().isSoundOn()) {
      AppScreen.getInstance().pickSound.play();
    }
    marked = false;
    int newType = MathUtils.random(GameConfig.shapeNames.length - 1);
    // Row is recomputed from the resting Y before replaceSpecial is called, so it matches where
    // the tile landed.
    row = PlayScreen.rowIndexAt(targetY);
    SpecialSpawner.replaceSpecial(this, 0, newType);
    animating = false;
    return true;
  }

  @Override
  public void update (float delta) {
    super.update(delta);
    // After 0.25 s the pending colour becomes current and a fresh, different one is picked, so
    // consecutive tints never repeat.
    tintTimer -= delta;
    if (tintTimer <= 0) {
      tintTimer = 0.25f;
      tintA = tintB;
      while ((tintB = GameConfig.palette[MathUtils.random(GameConfig.palette.length - 1)]) == tintA)
        ;
    }
  }
  
  public void draw (SpriteBatch batch, float aniZoom, float drawOffsetX, float drawOffsetY) {
    // The batch colour is copied and restored so the tint does not carry into later draws.
    Color c = batch.getColor().cpy();
    batch.setColor(tintA);
    batch.draw(frames[frameIndex], drawOffsetX + drawX,
        drawOffsetY + drawY, 
        GameConfig.tileSize, 
        GameConfig.tileSize);
    batch.setColor(c);
  }
}
