/*
 * A fruit cell for the fruit-mining mode that falls and lands like an ordinary cell, counts as
 * chainable but not special, and, when asked to burst, calls its mode's triggerLevelUp instead.
 * Blaster, BombToid and Annihilator all call spawnBurst on the cells they clear, so a fruit
 * cleared by any of them also triggers that level-up.
 */
package app.effects.special;

import app.core.AppScreen;
import app.core.GameConfig;
import app.board.PlayScreen;
import app.game.mode.FruitMinerMode;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;

/*
 * A fruit cell that notifies its game mode when it bursts.
 */
public class FruitToid extends Toid {
    private FruitMinerMode mode;
    private Color tint;


    public FruitToid(FruitMinerMode mode) {
        super();

        this.mode = mode;
    }

    @Override
    public Toid spawn(int x, int y, float spd, int type) {
        typeIndex = type;
        Gdx.app.debug("FruitToid", "Spawning new Fruit! (" + typeIndex + ")");
        // Frames are chosen by fruit type, so type must be a valid index into fruitFrames and into
        // the palette.
        frames = AppScreen.getInstance().fruitFrames.get(typeIndex);

        // Unlike the specials, the animation always starts from the first frame.
        frameIndex = 0;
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
        tint = GameConfig.palette[typeIndex];
        tint.a = 1f;

        animating = true;

        scale = (float) GameConfig.tileSize / frames[0].getRegionWidth();

        return this;
    }

    @Override
    public boolean canChain() { return true; }

    @Override
    protected void landOn(float groundPos) {
        // The landing row is derived from groundPos, and the cell is written into the grid there
        // before its draw position snaps to that row.
        row = PlayScreen.rowIndexAt(groundPos);
        PlayScreen.setCell(column, row, this);

        // The fruit is marked as it lands, as an ordinary cell is, so the match pass checks it;
        // it clears only in a line.
        marked = true;

        drawY = targetY = PlayScreen.getRowY(row);
        drawX = targetX = PlayScreen.getColumnX(column);

        falling = false;
        visible = true;
    }

    @Override
    protected void settle(float groundPos) {
        // play sfx
        AppScreen.getInstance().playLandSound();
        // The column height is raised before landOn writes the cell into the grid.
        PlayScreen.incrementColumnHeight(column);

        // settle
        landOn(groundPos);
    }

    @Override
    public boolean isSpecial() { return false; }

    @Override
    public void spawnBurst() {
        mode.triggerLevelUp();
    }

    /**
     * Only makes the fruit visible; the speed and lifetime passed in are ignored.
     */
    @Override
    public void restart(float restartSpeed, float restartLife) { visible = true; }
}
