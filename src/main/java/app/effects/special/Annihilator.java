/*
 * A special cell that, when activated, zaps every cell on the board whose type matches the cell
 * directly beneath it, then shatters them all along with itself. activate is called repeatedly and
 * steps through a small state machine. The first call collects the targets and builds one
 * lightning beam per target. Later calls reveal the beams one by one, hold them on screen, and
 * finally explode everything. draw shows only the beams revealed so far, reading the zapIndex and
 * beams that activate maintains, and activate returns false while the sequence runs and true once
 * it has finished.
 */
package app.effects.special;

import app.board.BoardRenderer;
import app.board.PlayScreen;
import app.core.AppScreen;
import app.core.GameConfig;
import app.core.GameServices;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.melriza.prismatoids.game.animations.LightningBurst;

import java.util.ArrayList;
import java.util.List;

/*
 * A special cell-clearing type of cell that clears all cells matching the type of the cell below it.
 */
public class Annihilator extends Toid {
    /**
     * States advance in the order IDLE, PRE, ZAP, POST; draw relies on IDLE being the lowest value
     * when it tests state > STATE_IDLE.
     */
    static private final int STATE_IDLE = 0,
                             STATE_PRE  = 1,
                             STATE_ZAP  = 2,
                             STATE_POST = 3;

    private int state;
    /**
     * elapsed sums the dt of each activation call; lastZapTime is the elapsed value at the last
     * beam reveal, so the gap between the two drives all the timing.
     */
    private float elapsed, lastZapTime;
    /**
     * Number of beams currently shown, from 0 up to the number of hit cells.
     */
    private int zapIndex = 0;

    /**
     * Filled on the first activation with one entry per target; beams holds the matching lightning
     * at the same index, the first joining the cell below to the Annihilator and the rest joining
     * that cell to each match.
     */
    private List<Toid> hitToids = new ArrayList<Toid>();
    private List<LightningBurst> beams = new ArrayList<LightningBurst>();

    public Annihilator() {
        // Special frame set 3; spawn only picks a random starting frame within it.
        frames = AppScreen.getInstance().specialFrames.get(3);
    }

    @Override
    public Toid spawn(int x, int y, float spd, int z) {
        Gdx.app.debug("Annihilator", "Spawning new Annihilator!");
        typeIndex = -1;
        frameIndex = MathUtils.random.nextInt(frames.length);
        speed = spd;
        column = x;
        row = y;

        drawY = PlayScreen.getRowY(y);
        drawX = targetX = PlayScreen.getColumnX(x);

        visible = true;
        falling = true;
        exploded = false;

        // Splits one animation loop evenly over the frames, e.g. 8 frames show for 0.125 each.
        frameDuration = 1f / frames.length;
        lifetime = 10000f;
        frameTimer = frameDuration;

        marked = false;

        // Resets the activation state so a spawned instance starts idle with no beams revealed.
        state = STATE_IDLE;
        zapIndex = 0;
        lastZapTime = 0f;
        elapsed = 0f;

        animating = true;
        beams.clear();

        // Fits one frame to one tile, e.g. a 128-pixel-wide frame on a 64-unit tile gives 0.5.
        scale = (float) GameConfig.tileSize / frames[0].getRegionWidth();

        return this;
    }

    @Override
    public boolean isSpecial() { return true; }

    @Override
    public boolean activate(float dt) {
        switch(state) {
            case STATE_IDLE:
                state = STATE_PRE;

                Gdx.app.debug("Annihilator", "Annihilator -> BEGIN!!");

                // X/Y extraction is reversed since the grid array is reversed from human-readable coordinates
                Toid[][] grid = PlayScreen.getGrid();

                // Board origin, added to cell centres so beam end points are given in screen
                // rather than board coordinates.
                float screenX = BoardRenderer.getInstance().getBoardX();
                float screenY = BoardRenderer.getInstance().getBoardY();

                // On row 0 there is no cell below to copy a type from, so nothing is hit and the
                // Annihilator explodes alone.
                if(row != 0) {
                    Vector2 p1, p2;
                    // The cell directly beneath; its typeIndex is the type every other target must
                    // share.
                    Toid hit = grid[column][row-1];

                    int type = hit.typeIndex;
                    int[] colHeights = PlayScreen.getColumnHeights();

                    // add original hit-marked Toid
                    hitToids.add(hit);
                    hit.restart(2.9f, 10000f);
                    p1 = new Vector2(hit.getCenterX() + screenX, hit.getCenterY() + screenY);
                    p2 = new Vector2(this.getCenterX() + screenX, this.getCenterY() + screenY);
                    beams.add(new LightningBurst(p1, p2, Color.MAGENTA));

                    if(GameServices.getSaveData().isSoundOn()) {
                        AppScreen.getInstance().zapSound.play();
                    }

                    // find all same matching toids, each beam starting at the original hit
                    for(int i=0; i<7; i++) {
                        // Scans 7 columns, each only up to its current height, so empty space
                        // above a stack is never visited.
                        for(int j=0; j<colHeights[i]; j++) {
                            // The cell below was added before the loop; skipping it here keeps it
                            // from being hit twice.
                            if(i == column && j == row-1) continue;

                            Toid iterHit = grid[i][j];
                            if(iterHit == null) continue;
                            if(iterHit.typeIndex == type) {
                                hitToids.add(iterHit);
                                iterHit.restart(4.9f, 10000f);
                                p2 = new Vector2(iterHit.getCenterX() + screenX, iterHit.getCenterY() + screenY);
                                beams.add(new LightningBurst(p1, p2, Color.MAGENTA));

                                if(GameServices.getSaveData().isSoundOn()) {
                                    AppScreen.getInstance().zapSound.play();
                                }
                            }
                        }
                    }
                }

                if(!hitToids.isEmpty()) {
                    // With targets found, state is now PRE and false is returned so the caller
                    // keeps calling activate.
                    restart(2.9f, 10000f);
                    return false;
                } else {
                    // nothing to zap: it goes at once, removed with the exploded cells
                    state = STATE_POST;
                    explode();
                    animating = false;
                    return true;
                }
            case STATE_PRE:
                Gdx.app.debug("Annihilator", "Annihilator -> ZAP!!");

                elapsed += dt;

                // A beam is revealed about every 0.1 s: with 3 targets zapIndex becomes 1, 2 and 3
                // on successive intervals, and the fourth interval, about 0.4 s in, switches to
                // ZAP.
                if(elapsed - lastZapTime > 0.1f) {
                    lastZapTime = elapsed;

                    // reveal the next beam
                    if(zapIndex == hitToids.size()) {
                        state = STATE_ZAP;
                    } else {
                        zapIndex++;
                    }
                }

                return false;
            case STATE_ZAP:
                Gdx.app.debug("Annihilator", "Annihilator -> ZAP!!");

                elapsed += dt;
                // All beams stay on screen until 1.75 s have passed since the last reveal, since
                // lastZapTime is not updated in this state.
                if(elapsed - lastZapTime > 1.75f) {
                    state = STATE_POST;
                }

                return false;
            case STATE_POST:
                Gdx.app.debug("Annihilator", "Annihilator -> SHATTER!!");
                // mark and explode all hit toids
                for(Toid hit : hitToids) {
                    hit.marked = true;
                    hit.explode();
                    hit.spawnBurst();

                    if(GameServices.getSaveData().isSoundOn()) {
                        AppScreen.getInstance().playShatterSound();
                    }
                }

                if(GameServices.getSaveData().isSoundOn()) {
                    // The zap sound may have been started once per target; it is stopped once
                    // here, after the shatter sounds.
                    AppScreen.getInstance().zapSound.stop();
                }

                // Emptied so a later activation from IDLE collects its targets afresh.
                hitToids.clear();
                explode();

                animating = false;
                // Returning true ends the sequence after the Annihilator has exploded and been
                // passed to SpecialSpawner.removeSpecial.
                SpecialSpawner.removeSpecial(this);

                return true;
        }

        return false;
    }

    @Override
    public void draw(SpriteBatch batch, float dt, float screenX, float screenY) {
        // draw base sprite
        batch.draw(frames[frameIndex], drawX + screenX, drawY + screenY, GameConfig.tileSize, GameConfig.tileSize);

        // draw zap-charging animation, if any
        if(state > STATE_IDLE && zapIndex > 0) {
            // Additive blending brightens where beams overlap; the usual alpha blend is restored
            // afterwards so later draws on the batch are unaffected.
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);

            // Only the first zapIndex beams are drawn, which gives the one-by-one reveal.
            for(int i=0; i<zapIndex; i++) {
                beams.get(i).draw(batch, dt, screenX, screenY);
            }

            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        }
    }

    @Override
    public void drawShadow(SpriteBatch batch, float dt, float screenX, float screenY, float offX) {
        // Copied because the batch colour is replaced by the shadow colour below and must be put
        // back afterwards.
        Color current = batch.getColor().cpy();

        batch.setColor(GameConfig.shadowColor);
        batch.draw(frames[frameIndex], drawX + screenX + offX, drawY + screenY - offX, GameConfig.tileSize, GameConfig.tileSize);

        batch.setColor(current);
    }

    @Override
    public void drawScaled(SpriteBatch batch, float drawX, float drawY, float aniZoom, float alpha) {
        // Once activation has begun the scaled draw is skipped, so the Annihilator then appears
        // only through draw.
        if(state == STATE_IDLE) {
            super.drawScaled(batch, drawX, drawY, aniZoom, alpha);
        }
    }
}
