/*
 * A screen contract whose only call releases the screen's resources.
 */
package app.board;

public interface GameScreen {
    void dispose();
}
