package app.effects.special;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Pool;
import app.board.BoardRenderer;
import app.board.PlayScreen;
import app.core.AppScreen;
import app.core.GameConfig;
import com.melriza.prismatoids.game.animations.ShatterEffect;

/**
 * A basic Toid represents a single blob/tile in the game board. It has a position,
 * appearance (type and animation frames), physics state (speed, fall) and flags
 * indicating behavior (falling, exploded, marked, etc.).
 *
 * The class is used by the board as the canonical cell occupant and provides helper
 * methods for spawning, updating, drawing and state transitions. Subclasses override
 * behaviors for special Toid types.
 */
public class Toid implements Pool.Poolable {
  /** Global counter used to assign unique serial numbers to Toids. */
  protected static Integer nextSerial = 0;
  /** The animation frames used to render this Toid. */
  protected TextureRegion[] frames;
  /** Current draw X position. */
  protected float drawX;
  /** Current draw Y position. */
  protected float drawY, frameDuration, targetX, targetY, lifetime;
  /** Index of the current displayed animation frame. */
  protected int frameIndex;
  /** Time accumulator used to advance animation frames. */
  protected float frameTimer;
  /** Logical type index for the Toid (used as a key to textures/colors). */
  protected int typeIndex, column, row;
  /** Current fall speed (world units per second) used when falling. */
  protected float speed;
  /** Set while a special Toid is live; cleared on activation. */
  protected boolean animating;
  /** Whether the animation frames are advancing. */
  protected boolean visible = true;
  /** Whether the Toid is currently falling. */
  protected boolean falling = true;
  /** Whether the Toid has exploded (removed). */
  protected boolean exploded = false;
  /** Marked flag used for contiguous clearing logic. */
  protected boolean marked = false;
  protected float pauseTimer = 0;
  protected float scale = 1;
  protected final int serial;

  /** Horizontal slide speed used when sliding to targetX. */
  private float slideSpeed;

  /**
   * Construct a new Toid and assign a unique serial number.
   */
  public Toid() {
    // Locks on the Integer object held in nextSerial, but nextSerial++ replaces that object, so
    // two threads can hold locks on different objects and draw the same serial.
    synchronized (nextSerial) {
      serial = nextSerial++;
    }
    // The slide covers 18 tiles per second, so a one-column move (one tileSize) takes about 1/18
    // s.
    slideSpeed = GameConfig.tileSize * 18;
  }

  /**
   * Initialize the Toid for a new spawn at the given host column/row with given speed.
   * If typeIndex >= 0, load the corresponding animation frames from the assets.
   *
   * @param hostColumn spawn column
   * @param hostRow spawn row
   * @param speed falling speed
   * @param typeIndex logical shape/type index (negative for special types)
   * @return this (for fluent initialization)
   */
  public Toid spawn(int hostColumn, int hostRow, float speed, int typeIndex) {
    this.typeIndex = typeIndex;
    if (typeIndex >= 0) {
      Gdx.app.debug("Toid", "Spawning new " + GameConfig.shapeNames[this.typeIndex]);

      frames = AppScreen.getInstance().shapeFrames.get(this.typeIndex);
      // Starting on a random frame keeps Toids spawned together from animating in step.
      frameIndex = MathUtils.random.nextInt(frames.length);
      // The whole frame cycle lasts 2 seconds, e.g. 8 frames gives 0.25 s per frame.
      frameDuration = 2.0f / frames.length;
    }
    Gdx.app.debug("Toid", "Toid at " + column + ", " + row + " resetting to " + hostColumn + ", " + hostRow);

    this.speed = speed;
    column = hostColumn;
    row = hostRow;
    drawY = PlayScreen.getRowY(row);
    drawX = PlayScreen.getColumnX(column);
    targetX = drawX;
    // Lands on the row at the column's current height, the first free cell above the stack.
    targetY = PlayScreen.getRowY(PlayScreen.getColumnHeight(column));
    visible = true;
    falling = true;
    exploded = false;
    lifetime = 10000f;
    frameTimer = frameDuration;
    pauseTimer = 0;
    marked = false;
    // Reads frames[0], so a negative typeIndex is only valid when frames is still set from an
    // earlier spawn or a constructor; otherwise this throws.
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

  /**
   * Resume falling toward the column's current top.
   *
   * @param speed new fall speed
   */
  public void resumeFall(float speed) {
    if (!falling) {
      targetY = PlayScreen.getRowY(PlayScreen.getColumnHeight(column));
      // Holds still for a tenth of a second before falling again. update only moves a Toid once
      // pauseTimer has dropped below zero.
      pauseTimer = 0.1f;
      this.speed = speed;
      falling = true;
    }
  }

  /**
   * Internal fall update logic. Moves the Toid downwards until it reaches the
   * column's target position and then settles it into the grid.
   *
   * @param delta simulation delta time
   */
  protected void updateFalling (float delta) {
    // The target is recomputed every frame so a column that grows or shrinks mid-fall changes
    // where this Toid lands.
    targetY = PlayScreen.getRowY(PlayScreen.getColumnHeight(column));
    if (falling) {
      drawY -= delta * speed;
      if (drawY < targetY) {
        // Clamps overshoot so a large delta never puts the Toid below its landing row.
        drawY = targetY;
      }
      if (row < 0) row = 0;
      if (drawY <= targetY) {
        // Settling increments the column height, so it must run once. landOn clears falling, which
        // stops later frames from reaching this branch.
        settle(targetY);
      }
    }
  }

  protected void landOn(float targetY) {
    // The row is derived from the landing Y, not from the row field, because the row field is not
    // advanced during the fall.
    row = PlayScreen.rowIndexAt(targetY);
    PlayScreen.setCell(column, row, this);
    lifetime = 0;
    if (!isSpecial()) {
      // Ordinary Toids are marked on landing so the clearing pass checks them. Special Toids stay
      // unmarked until they are activated.
      marked = true;
    }
    this.targetY = PlayScreen.getRowY(row);
    drawY = this.targetY;
    drawX = PlayScreen.getColumnX(column);
    targetX = drawX;
    // visible also gates the frame animation, so a landed Toid stops cycling frames.
    visible = false;
    falling = false;
  }

  @Override
  public boolean equals(Object obj) {
    // Equality rests only on the serial, matching hashCode, so pooled objects compare by identity
    // of spawn slot, not by board state.
    return obj != null && (obj == this || (obj instanceof Toid && serial == ((Toid)obj).serial));
  }
  
  protected void animateFrames(float delta) {
    if (visible) {
      // switch animation frame
      if (frameTimer <= 0) {
        // set timer to draw next frame in sequence
        frameTimer = frameDuration;
        // Wraps the frame index, so frameIndex always stays inside frames.
        if (++frameIndex >= frames.length) {
          // reset to first frame
          frameIndex = 0;
        }
      }
      frameTimer -= delta;
      
      lifetime -= delta;
      // lifetime counts down only while visible, and hides the Toid once spent. spawn starts it at
      // 10000 s, so in practice only restart shortens it.
      if (lifetime <= 0) {
        visible = false;
      }
    }
  }

  /**
   * Return the column index this Toid currently occupies.
   *
   * @return column index
   */
  public int getColumn() {
    return column;
  }

  /**
   * Return the row index this Toid currently occupies.
   *
   * @return row index
   */
  public int getRow() {
    return row;
  }

  @Override
  public int hashCode() {
    return serial;
  }

  /**
   * Return the logical type index for this Toid.
   *
   * @return type index
   */
  public int getTypeIndex() {
    return typeIndex;
  }

  /**
   * Settle the Toid into the grid at the given Y coordinate and increment
   * the column height via PlayScreen.
   *
   * @param toidY world Y position where the Toid comes to rest
   */
  protected void settle(float toidY) {
    // The landing sound plays before the height increment and landing, on every settle, including
    // for ordinary Toids.
    AppScreen.getInstance().playLandSound();
    PlayScreen.incrementColumnHeight(column);
    landOn(toidY);
  }

  /**
   * Return the current draw Y coordinate (world units).
   *
   * @return draw Y
   */
  public float getDrawY() {
    return drawY;
  }

  /**
   * @return true when the Toid is currently falling
   */
  public boolean isFalling() {
    return falling;
  }

  /**
   * @return true when the Toid has been marked for clearing
   */
  public boolean isMarked() {
    return marked;
  }

  /**
   * Clear the marked flag.
   */
  public void clearMark() {
    marked = false;
  }

  /**
   * Spawn a shatter animation at the Toid's centre.
   */
  public void spawnBurst() {
    Color tintColor;
    // A typeIndex of -1 has no palette entry, so it uses white instead of indexing the palette
    // with a negative number.
    if (typeIndex == -1) {
      tintColor = Color.WHITE;
    }
    else {
      tintColor = GameConfig.palette[typeIndex];
    }
    float boardX = BoardRenderer.getInstance().getBoardX() + getCenterX();
    float boardY = BoardRenderer.getInstance().getBoardY() + getCenterY();
    BoardRenderer.getInstance().addAnimation(new ShatterEffect(boardX, boardY, tintColor));
  }
  
  /**
   * @return true when the Toid has exploded
   */
  public boolean isExploded() {
    return exploded;
  }

  /**
   * Reset the Toid to an uninitialized default state. Used by pools and resets.
   */
  @Override
  public void reset() {
    visible = true;
    falling = true;
    exploded = false;
    lifetime = 10000f;
    // frameDuration keeps the value from the last spawn, so the timer restarts at that frame's
    // period.
    frameTimer = frameDuration;
    marked = false;
    pauseTimer = 0;
  }

  /**
   * Update the Toid's fall speed.
   * @param speed the fall speed.
   */  
  public void setSpeed(float speed) {
    this.speed = speed;
  }
  
  /**
   * Set the Toid's target X value. The XPosition will be snapped to the new position.
   * @param targetX the new target X value.
   */
  public void setTargetX(float targetX) {
    this.targetX = targetX;
    drawX = targetX;
  }
  
  /**
   * Set the Toid's draw Y value and new target position.
   * @param targetY the new drawY value.
   */
  public void setDrawY(float targetY) {
    drawY = targetY;
    if (!falling) {
      this.targetY = targetY;
    }
  }

  public float getDrawX() {
    return drawX;
  }
  
  public float getCenterY() {
    return drawY + (GameConfig.tileSize / 2);
  }

  /**
   * Decrement Column Height and mark as exploded.
   */
  public void explode() {
    exploded = true;
    marked = false;
    // Each explosion lowers the column height by one. Calling this twice on the same Toid lowers
    // it twice, because nothing checks exploded here.
    PlayScreen.decrementColumnHeight(column);
  }

  /**
   * @return the base grid column occupied by this Toid.
   */
  public int getBaseColumn() {
		return column;
	}

  /**
   * @return the last grid column covered by this Toid.
   */
  public int getSpan() {
		// A single Toid covers one column, so its span ends where it starts.
		return column;
	}
	
	/**
	 * Activate this special Toid, triggering its custom logic.
	 * @param aniZoom the current animation zoom factor.
	 * @return true when the activation was handled.
	 */
	public boolean activate(float aniZoom) {
		return true;
	}

  /**
   * Update the Toid's draw position and state. Handles sliding toward targetX,
   * processing pause timers, animating frames and advancing falling movement.
   *
   * @param delta simulation delta time
   */
  public void update (float delta) {
    if (drawX < targetX) {
      drawX += slideSpeed * delta;
      // Snaps to the target once it is within 2 units, so the slide stops instead of overshooting
      // back and forth.
      if (targetX - drawX < 2) {
        drawX = targetX;
      }
    }
    if (drawX > targetX) {
      drawX -= slideSpeed * delta;
      // The same 2-unit snap as the rightward slide, applied from the other side.
      if (drawX - targetX < 2) {
        drawX = targetX;
      }
    }
    // pauseTimer starts at 0, so the very first update only subtracts delta. Animation and falling
    // begin on the next frame.
    if (pauseTimer < 0) {
      animateFrames(delta);
      updateFalling(delta);
    }
    else {
      pauseTimer -= delta;
    }
  }

  /**
   * Draw the Toid at the current animation frame at tile size.
   *
   * @param batch sprite batch used for drawing
   * @param aniZoom animation zoom (unused here)
   * @param drawOffsetX board offset X
   * @param drawOffsetY board offset Y
   */
  public void draw (SpriteBatch batch, float aniZoom, float drawOffsetX, float drawOffsetY) {
    batch.draw(frames[frameIndex], drawOffsetX + drawX,
        drawOffsetY + drawY,
        GameConfig.tileSize,
        GameConfig.tileSize);
  }

  /**
   * Draws the Toid at the given X, Y position, zoom and alpha level.
   */
  public void drawScaled(SpriteBatch batch, float drawX, float drawY, float aniZoom, float alpha) {
    batch.setColor(1, 1, 1, alpha);
    batch.draw(frames[frameIndex], drawX,
        drawY,
        frames[frameIndex].getRegionWidth() * aniZoom * scale,
        frames[frameIndex].getRegionHeight() * aniZoom * scale);
    batch.setColor(1, 1, 1, 1);
  }

  public void drawGhost (SpriteBatch batch, float drawOffsetX, float drawOffsetY) {
    float targetY = PlayScreen.getRowY(PlayScreen.getColumnHeight(column));
    // Previews the landing spot at the column's current height, drawn at 20% alpha.
    drawScaled(batch, drawX + drawOffsetX, drawOffsetY + targetY, 1, 0.2f);
  }

  /**
   * Set the Toid's target column to a new Index.
   * @param column the new Column index for this Toid.
   */
  public void setColumn(int column) {
    // Accepts columns 0 to 6 only, and only when the target column's stack is still below this
    // Toid's current row, so a Toid cannot slide into a taller stack.
    if (column >= 0 && column < 7
        && PlayScreen.getColumnHeight(column) <= PlayScreen.rowIndexAt(drawY)) {
      this.column = column;
      targetX = PlayScreen.getColumnX(column);
    }
  }

  public void restart(float restartSpeed, float restartLife) {
    // Spreads restartSpeed seconds over all frames, e.g. 1.0 with 4 frames gives 0.25 s per frame.
    frameDuration = restartSpeed / frames.length;
    lifetime = restartLife;
    visible = true;
  }

  /**
   * @return the world X coordinate of the center of the Toid.
   */
  public float getCenterX() {
    return drawX + (GameConfig.tileSize / 2);
  }

  public boolean canChain() {return false;}
  
  public boolean isSpecial() {return false;}

  public void tick() {}
}
