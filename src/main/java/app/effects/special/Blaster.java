/*
 * A special cell that, when activated, sends a beam along its whole row or column, explodes every
 * occupied cell on that line, then explodes itself. spawn picks the orientation at random and
 * builds one sprite per animation frame, turned a quarter turn for horizontal blasters. draw,
 * drawShadow and drawScaled all go through those sprites, so the rotation carries into every way
 * the blaster is shown. The beam field records whether the blast has already fired.
 */
package app.effects.special;

import app.board.BoardRenderer;
import app.board.PlayScreen;
import app.core.AppScreen;
import app.core.GameConfig;
import app.core.GameServices;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.melriza.prismatoids.game.animations.BeamEffect;

/*
 * A blaster that clears either the whole row or column of cells.
 */
public class Blaster extends Toid {

    public enum Orientation { HORIZONTAL, VERTICAL };

    private Orientation orientation;

    /**
     * Null until the first activation; once set, later activate calls skip the sound, the beam and
     * the line clearing.
     */
    private BeamEffect beam = null;

    /**
     * Assigns the inherited frames (special frame set 4) and sizes the sprite array to match in
     * one expression, as a field initializer that runs before spawn fills the array.
     */
    private Sprite[] sprites = new Sprite[(frames = AppScreen.getInstance().specialFrames.get(4)).length];

    @Override
    public Toid spawn(int x, int y, float spd, int z) {
        typeIndex = 0;
        Gdx.app.debug("BlasterSpecial", "Spawning new Blaster! (" + typeIndex + ")");

        frameIndex = MathUtils.random.nextInt(frames.length);
        speed = spd;
        column = x;
        row = y;

        drawY = PlayScreen.getRowY(y);
        drawX = targetX = PlayScreen.getColumnX(x);

        visible = true;
        falling = true;
        exploded = false;

        frameDuration = 1f / frames.length;
        lifetime = 10000f;
        frameTimer = frameDuration;
        pauseTimer = 0f;

        marked = false;

        // Each spawn picks HORIZONTAL or VERTICAL with even odds.
        orientation = MathUtils.randomBoolean() ? Orientation.HORIZONTAL : Orientation.VERTICAL;
        beam = null;

        animating = true;

        // set up a sprite per frame, rotated for horizontal blasters
        for(int i = 0; i< frames.length; i++) {
            // Sprites are rebuilt on every spawn, so a reused instance does not keep the rotation
            // of an earlier orientation.
            sprites[i] = new Sprite(frames[i]);
            if(orientation == Orientation.HORIZONTAL) {
                // Rotating about the centre keeps the sprite over its tile, since every draw
                // method places it by its centre.
                sprites[i].setOriginCenter();
                sprites[i].rotate(90f);
            }
        }

        scale = (float) GameConfig.tileSize / frames[0].getRegionWidth();

        return this;
    }

    @Override
    public boolean isSpecial() { return true; }

    @Override
    public void drawShadow(SpriteBatch batch, float dt, float screenX, float screenY, float offX) {
        // A copy: getColor returns the sprite's live colour, which setColor below changes.
        Color current = sprites[frameIndex].getColor().cpy();

        sprites[frameIndex].setColor(GameConfig.shadowColor);
        sprites[frameIndex].setScale(scale);
        sprites[frameIndex].setCenterX(drawX + screenX + GameConfig.tileSize / 2f + offX);
        sprites[frameIndex].setCenterY(drawY + screenY + GameConfig.tileSize / 2f - offX);

        sprites[frameIndex].draw(batch);

        sprites[frameIndex].setColor(current);
    }

    @Override
    public boolean activate(float dt) {
        if(beam == null) {
            if(GameServices.getSaveData().isSoundOn()) {
                AppScreen.getInstance().blasterSound.play();
            }

            Gdx.app.debug("BlasterSpecial", "Bzzzzzapp");
            beam = new BeamEffect(drawX, drawY, orientation);
            BoardRenderer.getInstance().addAnimation(beam);

            // find and explode each cell along the beam path
            if(orientation == Orientation.HORIZONTAL) {
                Toid[][] grid = PlayScreen.getGrid();

                // Sweeps all 7 columns at this row; the grid is indexed [column][row].
                for(int i=0; i<7; i++) {
                    Toid tile = grid[i][row];
                    if(tile != null) {
                        tile.explode();
                        tile.spawnBurst();
                    }
                }
            }

            if(orientation == Orientation.VERTICAL) {
                Toid[][] grid = PlayScreen.getGrid();

                // Sweeps all 15 rows of this column.
                for(int i=0; i<15; i++) {
                    Toid tile = grid[column][i];
                    if(tile != null) {
                        tile.explode();
                        tile.spawnBurst();
                    }
                }
            }
        }

        // The blaster explodes itself on every call and always reports that it is done by
        // returning true.
        explode();
        spawnBurst();
        animating = false;

        return true;
    }

    @Override
    public void draw(SpriteBatch batch, float dt, float screenX, float screenY) {
        // Alpha is reset to opaque because drawScaled may have left a lower opacity on the same
        // sprite.
        sprites[frameIndex].setAlpha(1f);
        sprites[frameIndex].setScale(scale);
        sprites[frameIndex].setCenterX(drawX + screenX + GameConfig.tileSize / 2f);
        sprites[frameIndex].setCenterY(drawY + screenY + GameConfig.tileSize / 2f);

        sprites[frameIndex].draw(batch);
    }

    @Override
    public void drawScaled(SpriteBatch batch, float screenX, float screenY, float scale, float opacity) {
        batch.setColor(1f, 1f, 1f, opacity);
        sprites[frameIndex].setAlpha(opacity);
        sprites[frameIndex].setScale(this.scale*scale);
        // Centres the sprite half a scaled tile from the given corner: with a 64-unit tile and
        // scale 1.5 the centre sits 48 units right of and above screenX, screenY.
        sprites[frameIndex].setCenterX(screenX + GameConfig.tileSize * scale / 2f);
        sprites[frameIndex].setCenterY(screenY + GameConfig.tileSize * scale / 2f);

        sprites[frameIndex].draw(batch);
        // Restores opaque white so later draws on the batch are not faded.
        batch.setColor(1f, 1f, 1f, 1f);
    }
}
