/*
 * Something drawn each frame into a shared sprite batch, given elapsed seconds.
 */
package app.board;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public interface Renderable {
    void render(SpriteBatch batch, float delta);
}
