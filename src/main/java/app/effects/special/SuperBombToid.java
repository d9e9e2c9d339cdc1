/*
 * Runs a bomb tile carrying a random shape colour that, when activated, clears the 3x3 block
 * around it and chains once into the blocks around neighbours of its own colour. activate marks
 * the bomb exploded before calling explodeAt, so the scan skips it. On the first pass explodeAt
 * recurses with playSound false, which stops further chaining and enables the shared explosion
 * animation. The bomb then removes itself through SpecialSpawner.
 */
package app.effects.special;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import app.board.BoardRenderer;
import app.board.PlayScreen;
import app.core.AppScreen;
import app.core.GameConfig;
import app.core.GameServices;
import com.melriza.prismatoids.game.animations.ParticleBurst;
import com.melriza.prismatoids.game.animations.RewardAnimation;

public class SuperBombToid extends Toid {
	private Color glowColor;
  private final RewardAnimation explosionAnim = new RewardAnimation(0);
  
	public SuperBombToid() {
    // Frames are loaded once here; spawn reuses them rather than reloading.
    frames = AppScreen.getInstance().specialFrames.get(2);
		}

	@Override
	public Toid spawn(int hostColumn, int hostRow, float speed,	int typeIndex) {
		// The random shape index serves only as a colour, for the glow and for matching chain
		// neighbours.
		this.typeIndex = MathUtils.random(GameConfig.shapeNames.length - 1);
		Gdx.app.debug("SuperBombToid", "Spawning new Super BOMB! (" + this.typeIndex + ")");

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
		frameDuration = 1.0f / frames.length;
		lifetime = 10000f;
		pauseTimer = 0;
		frameTimer = frameDuration;
		marked = false;
		glowColor = GameConfig.palette[this.typeIndex];
		glowColor.a = 1;
    // Resets the shared explosion animation so a reused bomb can queue it again.
    explosionAnim.reset();
		animating = true;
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
	  Gdx.app.debug("SuperBombToid", "BOMB -> BOOM!!");
		// explode sets exploded first, so explodeAt does not explode the bomb a second time.
		explode();
		Toid[][] grid = PlayScreen.getGrid();
		explodeAt(grid, column, row, true);
    SpecialSpawner.removeSpecial(this);
		animating = false;
		return true;
	}
  
  public void draw (SpriteBatch batch, float aniZoom, float drawOffsetX, float drawOffsetY) {
    Color c = batch.getColor().cpy();
    batch.setColor(glowColor);
    batch.draw(frames[frameIndex], drawOffsetX + drawX,
        drawOffsetY + drawY,
        GameConfig.tileSize, GameConfig.tileSize);
    batch.setColor(c);
  }


	/**
	 * Scans a 3x3 block around blastX, blastY in grid[column][row]. playSound true marks the first
	 * pass, which may chain; false marks a chained pass, which does not.
	 */
	private void explodeAt(Toid[][] grid, int blastX, int blastY, boolean playSound) {
    if (playSound && GameServices.getSaveData().isSoundOn()) {
      AppScreen.getInstance().blastSound.play();
    }
    // The particle burst is placed at the bomb's own centre on every pass, chained ones included.
    float boardX = BoardRenderer.getInstance().getBoardX() + getCenterX();
    float boardY = BoardRenderer.getInstance().getBoardY() + getCenterY();
    BoardRenderer.getInstance().addAnimation(new ParticleBurst(boardX, boardY));
		for (int y = blastY - 1; y <= blastY + 1; y++ ) {
			// Cells off the 7 by 15 board are skipped: a bomb at column 0, row 0 only checks a 2x2
			// block.
			if (y < 0 || y > 14) continue;
			for (int x = blastX - 1; x <= blastX + 1; x++) {
				if (x < 0 || x > 6) continue;
        Gdx.app.debug("SuperBombToid", "BOMB -> BOOM!! " + y + " " + x);
				if (grid[x][y] != null) {
					Toid thisToid = grid[x][y];
					// chain into same-coloured neighbours on the first pass
					if (playSound && thisToid != this && thisToid.typeIndex == typeIndex && !thisToid.exploded) {
						// The chained pass explodes this neighbour itself, because it reaches the
						// neighbour's centre cell with playSound false.
						explodeAt(grid, x, y, false);
					}
					// a cell already exploded (the bomb itself, or one hit by an overlapping
					// blast) is not exploded again
					else if (!thisToid.exploded) {
            thisToid.marked = true;
						thisToid.explode();
            thisToid.spawnBurst();
            // Only chained passes queue the animation, and inUse keeps it from being queued twice
            // while it runs.
            if (!playSound && !explosionAnim.inUse()) {
              BoardRenderer.getInstance().queueAnimation(explosionAnim);
            }
					}
				}
			}
		}
		
	}
	
}
