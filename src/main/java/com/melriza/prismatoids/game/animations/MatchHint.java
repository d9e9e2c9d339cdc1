/*
 * Shows a fading hint that tells the player which fruit to match with which colored shape,
 * together with a hint icon on the board. The constructor builds the title and subtitle from
 * GameConfig's name arrays at one index, then measures both lines with the shared font to center
 * them. draw writes the two lines at fixed heights, centered on half the board's width plus x, and
 * fades and shrinks text and icon together over 10 units of delta.
 */
package com.melriza.prismatoids.game.animations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import app.board.BoardRenderer;
import app.core.AppScreen;
import app.core.GameConfig;

public class MatchHint implements Effect
{
    private final String tag = MatchHint.class.toString();

    private static GlyphLayout wordLayout = new GlyphLayout();
    private static GlyphLayout hintLayout = new GlyphLayout();

    private float timeLeft = 10f;
    private Color color;
    private String title;
    private String subtitle;

    private Sprite icon;

    public MatchHint(int colorIndex) {

        title = "Match the " + GameConfig.fruitNames[colorIndex];
        subtitle = "with " + GameConfig.colorNames[colorIndex] + " " + GameConfig.shapeNames[colorIndex] + "s";

        // The scale is set before measuring so the layout widths match the 0.7 scale used when
        // drawing. draw sets it again because the font object is shared.
        AppScreen.getInstance().font.getData().setScale(0.7f, 0.7f);
        wordLayout.setText(AppScreen.getInstance().font, title);
        hintLayout.setText(AppScreen.getInstance().font, subtitle);

        color = new Color(1f, 1f, 1f, 1f);

        icon = new Sprite(AppScreen.getInstance().hintIcon);
        icon.setOriginCenter();
        icon.setY(BoardRenderer.getInstance().getBoardY() - AppScreen.getInstance().hintIcon.getRegionHeight() / 2 + GameConfig.tileSize / 2);
        // With a tileSize of 64 and a 32-high region, the icon's x is boardX + 208 and its y (set
        // above) is boardY + 16.
        float iconX = (BoardRenderer.getInstance().getBoardX() - AppScreen.getInstance().hintIcon.getRegionHeight() / 2) + GameConfig.tileSize / 2  + GameConfig.tileSize * 3;
        icon.setX(iconX);

        Gdx.app.debug(tag, title + " " + subtitle);
    }

    @Override
    public boolean draw(SpriteBatch batcher, float delta, float x, float y)
    {
        AppScreen.getInstance().font.getData().setScale(0.7f, 0.7f);
        // At timeLeft 5, the text alpha, icon alpha and icon scale are all 0.5.
        color.a = timeLeft / 10f;
        AppScreen.getInstance().font.setColor(color);

        // The title sits at 500 plus its own height and the subtitle at 490, so the title's
        // baseline stays above the subtitle.
        AppScreen.getInstance().font.draw(batcher, title, BoardRenderer.getInstance().getHalfBoardWidth() + x - wordLayout.width / 2, 500 + wordLayout.height);
        AppScreen.getInstance().font.draw(batcher, subtitle, BoardRenderer.getInstance().getHalfBoardWidth() + x - hintLayout.width / 2, 490);

        icon.setAlpha(timeLeft / 10f);
        icon.setScale(timeLeft / 10f);
        icon.draw(batcher);

        timeLeft -= delta;

        return timeLeft > 0;
    }

    @Override
    public boolean isReward() {

        return false;
    }
}
