/*
 * Builds a Theme whose background texture is read from the theme's folder. Each build creates a
 * new texture, which Theme.dispose frees.
 */
package app.theme;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;

public class ThemeBuilder {
    private final String themeName;

    public ThemeBuilder(String themeName) {
        this.themeName = themeName;
    }

    // Loads the theme's own background texture from themes/<name>/background.png.
    public Theme build() {
        return new Theme(new Texture(Gdx.files.internal("themes/" + themeName + "/background.png")));
    }
}
