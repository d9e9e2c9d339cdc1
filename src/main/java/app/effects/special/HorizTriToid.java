/*
 * Runs a falling piece three tiles wide, made of three random shape variants side by side. spawn
 * fixes the left column so all three tiles fit on the board. updateFalling drops the trio onto the
 * tallest of its three columns, and settle stops it without touching grid cells or column heights.
 * tick rotates the variants by one place and keeps variantIndex and frameSets in step. activate
 * then spawns one piece per column from those variants and removes the trio.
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

/**
 * A special Toid that spans three adjacent columns. When activated it spawns
 * three individual Toid pieces at successive columns.
 */
public class HorizTriToid extends Toid {
  /**
   * Shape index of each of the three tiles, left to right; entry i matches frameSets entry i,
   * because spawn and tick update both together, and activate relies on that pairing.
   */
  private int[] variantIndex = new int[3];
  private Array<TextureRegion[]> frameSets = new Array<>();

  public Toid spawn(int hostColumn, int hostRow, float speed, int typeIndex) {
    Gdx.app.debug("HorizTriToid", "Spawning new HorizTriToid!");

    // -1 marks the trio as having no single shape, so spawnBurst tints its shatter white.
    this.typeIndex = -1;
    frameIndex = 0;
    this.speed = speed;

    // Shifts the base left so column + 2 stays on the board: host 5 gives columns 3 to 5, host 6
    // gives 4 to 6, and host 4 stays at 4 to 6.
    if (hostColumn > 4) {
      column = hostColumn - 2;
    }
    else {
      column = hostColumn;
    }
    row = hostRow;
    drawY = PlayScreen.getRowY(row);
    drawX = PlayScreen.getColumnX(column);
    targetX = drawX;
    visible = true;
    falling = true;
    exploded = false;
    lifetime = 10000f;
    frameTimer = frameDuration;
    marked = false;
    frameSets.clear();
    for (int i = 0; i < 3; i++) {
      variantIndex[i] = MathUtils.random.nextInt(GameConfig.shapeNames.length);
      frameSets.add(AppScreen.getInstance().shapeFrames.get(variantIndex[i]));
    }
    // Animation timing comes from the leftmost set only: with 8 frames each frame lasts 0.25 s, a
    // 2 s cycle, and the same frameIndex is used for all three tiles.
    frames = frameSets.get(0);
    frameIndex = MathUtils.random.nextInt(frames.length);
    frameDuration = 2.0f / frames.length;
    animating = true;
    // Maps one region to one tile; a 128-pixel region on a 64-pixel tile gives 0.5.
    scale = (float)GameConfig.tileSize / frames[0].getRegionWidth();
    return this;
  }

  public void drawShadow(SpriteBatch batch, float aniZoom, float drawOffsetX, float drawOffsetY, float drawShadowOffset) {
    // The batch colour is copied before tinting so it can be restored after the three shadows,
    // each shifted one tile further right.
    Color c = batch.getColor().cpy();
    batch.setColor(GameConfig.shadowColor);
    for (int i = 0; i < 3; i++) {
      batch.draw(frameSets.get(i)[frameIndex], drawOffsetX + drawX + drawShadowOffset + (GameConfig.tileSize * i), drawOffsetY + drawY - drawShadowOffset,
          frameSets.get(i)[frameIndex].getRegionWidth() * scale,
          frameSets.get(i)[frameIndex].getRegionHeight() * scale);
    }
    batch.setColor(c);
  }
  public void tick() {
    if (GameServices.getSaveData().isSoundOn()) {
      AppScreen.getInstance().tickSound.play();
    }
    // Rotates right, so [a, b, c] becomes [c, a, b]; frameSets gets the same rotation so each
    // tile's texture stays matched to its variant index.
    int temp = variantIndex[2];
    variantIndex[2] = variantIndex[1];
    variantIndex[1] = variantIndex[0];
    variantIndex[0] = temp;
    TextureRegion[] tempFrame = frameSets.get(2);
    frameSets.set(2, frameSets.get(1));
    frameSets.set(1, frameSets.get(0));
    frameSets.set(0, tempFrame);
  }

  /**
   * @return the last of the three adjacent columns covered
   */
  public int getSpan() {
    return column + 2;
  }

  @Override
  protected void updateFalling (float delta) {
    targetY = 0;
    for (int i = 0; i < 3; i ++) {
      // Keeps the highest resting Y over the three columns, so the trio stops on top of the
      // tallest stack beneath it.
      float scanTarget = PlayScreen.getRowY(PlayScreen.getColumnHeight(column + i));
      if (targetY < scanTarget) {
        targetY = scanTarget;
      }
    }
    if (falling) {
      drawY -= delta * speed;
      if (drawY < targetY) {
        drawY = targetY;
      }
      // Steps the row down by at most one per update, once drawY passes below the current row's Y.
      if (drawY < PlayScreen.getRowY(row))
        row--;
      if (row < 0) row = 0;
      if (drawY <= targetY) {
        settle(targetY);
      }
    }
  }

  @Override
  protected void settle(float targetY) {
    AppScreen.getInstance().playLandSound();
    row = PlayScreen.rowIndexAt(targetY);
    this.targetY = PlayScreen.getRowY(row);
    drawY = this.targetY;
    lifetime = 0;
    targetX = PlayScreen.getColumnX(column);
    drawX = targetX;
    visible = false;
    falling = false;
  }

  @Override
  public boolean activate(float aniZoom) {
    // Spawns one piece per covered column, left to right, from the current variants as rotated by
    // tick, then removes the trio.
    SpecialSpawner.spawnSpecial(column, row, speed, variantIndex[0]);
    SpecialSpawner.spawnSpecial(column + 1, row, speed, variantIndex[1]);
    SpecialSpawner.spawnSpecial(column + 2, row, speed, variantIndex[2]);
    exploded = true;
    marked = false;
    animating = false;
    SpecialSpawner.removeSpecial(this);
    return true;
  }

  public void draw (SpriteBatch batch, float aniZoom, float drawOffsetX, float drawOffsetY) {
    for (int i = 0; i < 3; i++) {
      batch.draw(frameSets.get(i)[frameIndex], drawOffsetX + drawX + (GameConfig.tileSize * i),
          drawOffsetY + drawY,
          frameSets.get(i)[frameIndex].getRegionWidth() * scale,
          frameSets.get(i)[frameIndex].getRegionHeight() * scale);
    }
	}

  public void drawScaled(SpriteBatch batch, float drawX, float drawY, float aniZoom, float alpha) {
    batch.setColor(1, 1, 1, alpha);
    for (int i = 0; i < 3; i++) {
      // Draws the three tiles stacked upward rather than side by side, each tileSize times aniZoom
      // square.
      batch.draw(frameSets.get(i)[frameIndex], drawX,
          drawY + (i * GameConfig.tileSize * aniZoom),
          GameConfig.tileSize * aniZoom,
          GameConfig.tileSize * aniZoom);
    }
    batch.setColor(1, 1, 1, 1);
  }

  public void drawGhost (SpriteBatch batch, float drawOffsetX, float drawOffsetY) {
    int[] columnHeights = PlayScreen.getColumnHeights();
    batch.setColor(1, 1, 1, 0.4f);
    for (int i = 0; i < 3; i++) {
      TextureRegion frame = frameSets.get(i)[frameIndex];
      // Each ghost tile sits at the resting height of its own column, so the three ghosts can be
      // at different heights.
      float targetY = PlayScreen.getRowY(columnHeights[column + i]);
      batch.draw(frame, drawX + drawOffsetX + (GameConfig.tileSize * i),
          drawOffsetY + targetY,
          frame.getRegionWidth() * scale,
          frame.getRegionHeight() * scale);
    }
    batch.setColor(1, 1, 1, 1);
  }

  public void setColumn(int column) {
    // Limits the base to 0 to 4 so the span ends at column 6 at most; the base class height check
    // only looks at the base column.
    if (column >= 0 && column <= 4) {
      super.setColumn(column);
    }
  }

  public boolean isSpecial() {return true;}
}
