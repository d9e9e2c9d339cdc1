/*
 * Plays the marathon rules against a clock kept in milliseconds. update adds time for each scored
 * bonus, tick drains it in real time except while the board is dropping, and render draws it as a
 * bar below the board. The clock starts at 60 seconds and is capped at 120 seconds. When it runs
 * out, tick bursts and removes the active special and calls beginColumnDrop(-1). Scores and the
 * best level go to the timed records.
 */
package app.game.mode;

import app.core.AppScreen;
import app.core.GameServices;
import app.board.BoardRenderer;
import app.board.PlayScreen;
import app.effects.special.SpecialSpawner;
import app.effects.special.Toid;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;

public class LightningMode extends MarathonMode {

    private static String TAG = LightningMode.class.toString();
    private PlayScreen board;
    private float timeRemaining;

    @Override
    public void start(PlayScreen board) {
        this.board = board;
        timeRemaining = 60000.0F;
        // board and the timer are set before super.start so they are ready when the base setup
        // runs.
        super.start(board);
    }

    @Override
    public long getBestLevel() {
        return GameServices.getSaveData().getTimedBestLevel();
    }

    @Override
    public int update(float delta, Array<Toid> matched) {
        int scoreBonus = super.update(delta, matched);
        if (scoreBonus > 0) {
            // Each point buys 20 ms: a 300 point bonus adds 6000 ms, and the cap keeps the total
            // at or below 120000 ms.
            timeRemaining += scoreBonus * 20;
            if (timeRemaining > 120000.0F)
                timeRemaining = 120000.0F;
            Gdx.app.debug(TAG, "Time Remaining: " + timeRemaining);
        }
        return scoreBonus;
    }

    @Override
    public void render(SpriteBatch batch) {
        float offset = AppScreen.getInstance().panelPatch.getLeftWidth();
        final float y = BoardRenderer.getInstance().getBoardY() - offset;
        final float x = BoardRenderer.getInstance().getBoardX() - offset;
        final float totalTime = 120000.0F;
        // The bar is scaled against the 120 second cap, so the starting 60 seconds fills half of
        // it.
        float timePercentage = timeRemaining / totalTime;
        batch.draw(AppScreen.getInstance().trackRegion, x, 0.0F,
                BoardRenderer.getInstance().getBoardWidth() + offset * 2.0F, y);
        final int fillInset = 3;
        final int fillExtraHeight = 6;
        final int fillOffset = 8;
        batch.draw(AppScreen.getInstance().fillRegion, x
                        + fillOffset, fillInset,
                (BoardRenderer.getInstance().getBoardWidth() + offset * 2.0F - fillOffset)
                        * timePercentage,
                y - fillExtraHeight);
    }

    @Override
    public void tick(float delta) {
        // The clock does not run while a column drop is in progress.
        if (board.isDropping())
            return;
        timeRemaining -= delta * 1000.0F;
        if (timeRemaining <= 0F) {
            Toid special = SpecialSpawner.getActiveSpecial();
            if (special != null) {
                special.spawnBurst();
                SpecialSpawner.removeSpecial(special);
            }
            board.beginColumnDrop(-1);
        }
    }

    @Override
    public long submitScore(float gameDuration, int[] removedCounts) {
        GameServices.getSaveData().recordTimedPlay(
                score, level, gameDuration, removedCounts, maxChain);
        GameServices.getSaveData().addCreditsFromPoints(score);
        return GameServices.getSaveData().getTimedBestLevel();
    }

    @Override
    public long getBestScore() {
        return GameServices.getSaveData().getTimedBestScore();
    }

    @Override
    public String getName() {
        return "Lightning Mode";
    }
}
