package app.effects.special;

import app.board.BoardRenderer;
import app.board.PlayScreen;
import app.core.AppScreen;
import app.core.GameConfig;
import app.core.GameServices;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.melriza.prismatoids.game.animations.ParticleBurst;

/*
 * A special cell-clearing type of cell that clears 3x3 grid of cells.
 */
public class BombToid extends Toid {
    public BombToid() {
        frames = AppScreen.getInstance().specialFrames.get(0);
    }

    @Override
    public Toid spawn(int x, int y, float spd, int z) {
        Gdx.app.debug("BombToid", "Spawning new BOMB!");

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

        animating = true;

        scale = (float) GameConfig.tileSize / frames[0].getRegionWidth();

        return this;
    }

    @Override
    public boolean isSpecial() { return true; }

    @Override
    public boolean activate(float dt) {
        Gdx.app.debug("BombToid", "BOMB -> BOOM!!");
        if(GameServices.getSaveData().isSoundOn()) {
            AppScreen.getInstance().bombSound.play();
        }

        explode();

        // clear a 3x3 grid of cells about this bomb
        Toid[][] board = PlayScreen.getGrid();

        // row and col in this instance are row and column within the grid array
        for(int r=row-1; r<=row+1; r++) {
            // skip, if outside range of grid array rows
            if(r < 0 || r > 14) {
                continue;
            }
            for(int c=column-1; c<=column+1; c++) {
                // skip cells that are outside of array range
                if(c < 0 || c > 6) {
                    continue;
                }

                Gdx.app.debug("BombToid", "BOMB -> BOOM!! " + r + " " + c);

                // The grid is indexed [column][row], so c comes first.
                Toid tile = board[c][r];
                if(tile != null) {
                    // Marking the cell lets the board treat it as cleared along with the exploded
                    // cells.
                    tile.marked = true;
                    tile.explode();
                    tile.spawnBurst();
                }
            }
        }

        // quick particle burst
        float burstX = this.getCenterX() + BoardRenderer.getInstance().getBoardX();
        float burstY = this.getCenterY() + BoardRenderer.getInstance().getBoardY();
        BoardRenderer.getInstance().addAnimation(new ParticleBurst(burstX, burstY));

        animating = false;
        SpecialSpawner.removeSpecial(this);

        return true;
    }
}
