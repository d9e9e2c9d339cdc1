package app.theme;

import com.badlogic.gdx.graphics.Texture;

/**
 * A named theme's background. It owns its texture, so dispose() frees it.
 */
public class Theme {
    private final Texture background;

    Theme(Texture background) {
        this.background = background;
    }

    public Texture getBackground() {
        return background;
    }

    /**
     * Frees the background texture; getBackground() must not be drawn after this.
     */
    public void dispose() {
        background.dispose();
    }
}
