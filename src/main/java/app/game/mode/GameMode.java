/*
 * Declares what a game mode supplies: starting on a board, per-frame tick, update and render, a
 * display name, and submitting and reading saved best scores and levels.
 */
package app.game.mode;

import app.board.PlayScreen;
import app.effects.special.Toid;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;

public interface GameMode {
    void start(PlayScreen board);

    long getBestLevel();

    String getName();

    int update(float delta, Array<Toid> matched);

    long getBestScore();

    long submitScore(float gameDuration, int[] removedCounts);

    void tick(float delta);

    void render(SpriteBatch batch);
}
