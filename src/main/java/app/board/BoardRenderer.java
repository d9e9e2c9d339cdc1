/*
 * Draws the play board, its side panels and the falling pieces with libGDX, and lays them out for
 * landscape or portrait. resize computes the tile size, the board origin, and the rectangles and
 * text positions of the panels, then drops the cached framebuffers. The next render sees
 * backgroundBuffer as null and rebuilds two images: a checkerboard cut into seven column strips,
 * and a blurred background with tinted panels and labels. Each frame then draws the cached
 * background, the column strips, the toids and the effects. A single shared instance comes from
 * getInstance, and attachScreen must run before resize, because resize uses the screen and
 * glyphLayout.
 */
package app.board;

import app.effects.special.SpecialSpawner;
import app.effects.special.Toid;
import app.game.mode.MarathonMode;
import app.core.AppScreen;
import app.core.Device;
import app.core.GameConfig;
import app.core.GameServices;
import app.theme.Theme;
import app.theme.ThemeBuilder;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.melriza.prismatoids.game.animations.Effect;
import com.melriza.prismatoids.game.animations.RewardAnimation;
import com.melriza.prismatoids.ui.CameraProvider;
import com.melriza.prismatoids.ui.layout.LayoutManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BoardRenderer implements Renderable {
    /**
     * Label used for the debug log lines in render and resize.
     */
    private final String tag = BoardRenderer.class.toString();
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static BoardRenderer instance = null;
    private PlayScreen screen;

    /**
     * Seven column strips cut from boardBuffer, indexed 0 to 6, each as tall as the view; rebuilt
     * together with boardBuffer.
     */
    private TextureRegion[] boardTiles;
    private ShaderProgram blurShader;

    /**
     * Holds the checkerboard image; null means render rebuilds it at the current view size.
     */
    private FrameBuffer boardBuffer;
    private FrameBuffer spareBuffer;
    private FrameBuffer blurBuffer;
    /**
     * Holds the composed background; null means render rebuilds it, and resize nulls it so each
     * size change produces a new one.
     */
    private FrameBuffer backgroundBuffer;

    /**
     * Set provisionally in attachScreen from the current tileSize, then recomputed in resize as 7
     * by 15 whole tiles.
     */
    private float boardWidth;
    private float boardHeight;
    private float boardX;
    private float boardY;
    private float halfBoardHeight;
    private float halfBoardWidth;
    private float pauseButtonScale;

    /**
     * Text anchor points; render draws the labels at viewHeight minus these Y values into the
     * flipped buffer, while drawScore uses levelY and scoreY directly.
     */
    private float levelLabelX;
    private float levelLabelY;
    private float levelX;
    private float levelY;
    private float levelScale;
    private float scoreLabelX;
    private float scoreLabelY;
    private float scoreX;
    private float scoreY;
    private float scoreScale;
    private float previewPanelX;
    private float previewPanelY;

    private float previewPanelHeight;
    private float previewPanelWidth;
    private float scorePanelX;
    private float scorePanelY;
    private float scorePanelWidth;
    private float scorePanelHeight;
    private GlyphLayout glyphLayout;
    /**
     * Panels grow by panelPadding on the left and bottom and by panelInset in total, so the
     * nine-patch border sits outside the content rectangle.
     */
    private final float panelPadding = AppScreen.getInstance().panelPatch.getLeftWidth();
    private final float panelInset = panelPadding + AppScreen.getInstance().panelPatch.getRightWidth();

    /**
     * Column strips under the active special are drawn at activeAlpha; all other columns use
     * inactiveAlpha.
     */
    private float inactiveAlpha;
    private float activeAlpha;
    /**
     * Taken once from tileSize at construction, so a later change of tileSize in resize does not
     * alter it.
     */
    private float shadowSize;

    /**
     * Effects drawn every frame; an effect is removed once its draw returns false.
     */
    private ArrayList<Effect> animations;
    /**
     * Reward animations in order of arrival; the head is the one currently playing in animations.
     */
    private List<RewardAnimation> queuedAnimations;
    private float viewWidth;
    private float viewHeight;

    public BoardRenderer() {
        inactiveAlpha = 0.5f;
        activeAlpha = 0.75f;

        shadowSize = GameConfig.tileSize / 10F;
        animations = new ArrayList<>();
        queuedAnimations = new LinkedList<>();

        boardBuffer = null;
        blurBuffer = null;
        spareBuffer = null;
        backgroundBuffer = null;
    }

    public static BoardRenderer getInstance() {
        if (instance == null) {
            instance = new BoardRenderer();
        }
        return instance;
    }

    /**
     * Stores the screen and reads the pause button scale for the current orientation, defaulting
     * to "1.0". Float.valueOf throws NumberFormatException if the platform text is not a number.
     */
    public void attachScreen(PlayScreen screen) {
        this.screen = screen;
        pauseButtonScale = Float.valueOf(LayoutManager.getPlatformText(Device.isLandscape() ? "pause-button-scale-land" : "pause-button-scale-port", "1.0"));

        blurShader = AppScreen.getInstance().blurShader;

        boardWidth = GameConfig.tileSize * 7F;
        boardHeight = GameConfig.tileSize * 15F;

        screen.setButtonScale(pauseButtonScale);
        glyphLayout = new GlyphLayout();
    }

    /**
     * The half sizes and the board origin are only meaningful after resize has run.
     */
    public float getHalfBoardWidth() {
        return halfBoardWidth;
    }

    public float getHalfBoardHeight() {
        return halfBoardHeight;
    }

    public PlayScreen getScreen() {
        return screen;
    }

    public float getBoardX() {
        return boardX;
    }

    public float getBoardY() {
        return boardY;
    }

    /**
     * Expects the batch to be between begin and end, because the rebuild path first calls
     * batch.end and then leaves the batch begun again.
     */
    @Override
    public void render(SpriteBatch batch, float delta) {
        Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        Gdx.gl.glClearColor(0, 0, 0, 1);

        if (backgroundBuffer != null) {
            batch.draw(backgroundBuffer.getColorBufferTexture(), 0,0);
        } else {
            Gdx.app.debug(tag, "Creating Background image");

            // The batch is ended before switching targets, so draws already queued go to the
            // screen and not into the new buffer.
            if (boardBuffer == null) {
                Gdx.app.debug(tag, "Creating Board image");
                batch.end();

                int width = (int)viewWidth;
                int height = (int)viewHeight;

                boardBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, false);

                Camera cam = CameraProvider.getCamera();

                boardBuffer.begin();
                batch.begin();

                batch.setProjectionMatrix(cam.combined);
                Gdx.gl.glClearColor(0, 0, 0, 0);
                Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

                Color tmp = batch.getColor();
                Color boardColorDark = new Color(0x666666ff);
                Color boardColorLight = new Color(0x999999ff);

                // The loop walks the columns and, inside each, the rows upward; yPos goes back to
                // boardY when each column ends.
                int xPos = (int)boardX;
                int yPos = (int)boardY;

                for (int col = 0; col < 7; col++) {
                    for (int row = 0; row < 15; row++) {
                        // Tiles alternate colour on (col + row) parity, which gives a
                        // checkerboard. A 7 by 15 board puts the light colour at the bottom left
                        // cell (0,0).
                        if ((col + row) % 2 == 0) {
                            batch.setColor(boardColorLight);
                            batch.draw(
                                    AppScreen.getInstance().whiteRegion,
                                    xPos, yPos,
                                    GameConfig.tileSize,
                                    GameConfig.tileSize
                            );
                        } else {
                            batch.setColor(boardColorDark);
                            batch.draw(
                                    AppScreen.getInstance().whiteRegion,
                                    xPos, yPos,
                                    GameConfig.tileSize,
                                    GameConfig.tileSize
                            );
                        }
                        yPos += GameConfig.tileSize;
                    }
                    xPos += GameConfig.tileSize;
                    yPos = (int)boardY;
                }

                batch.setColor(tmp);

                batch.end();
                boardBuffer.end();

                // Each strip starts at boardX + col * tileSize, so with tileSize 48 and boardX 72
                // column 2 starts at x 168. The strips are flipped vertically because a
                // framebuffer texture reads upside down.
                boardTiles = new TextureRegion[7];
                for (int col = 0; col < 7; col++) {
                    boardTiles[col] = new TextureRegion(
                            boardBuffer.getColorBufferTexture(),
                            (int)(boardX + col * GameConfig.tileSize), 0,
                            GameConfig.tileSize, height);
                    boardTiles[col].flip(false, true);
                }

                // Restarts the batch so the rest of render and the caller find it drawing.
                batch.begin();
            }

            // The theme and the two blur buffers are temporary and are disposed at the end of this
            // block.
            Theme theme = new ThemeBuilder("Default").build();
            backgroundBuffer = new FrameBuffer(Pixmap.Format.RGB888, (int)viewWidth, (int)viewHeight, false);
            FrameBuffer front = new FrameBuffer(Pixmap.Format.RGB888, (int)viewWidth, (int)viewHeight, false);
            FrameBuffer back = new FrameBuffer(Pixmap.Format.RGB888, (int)viewWidth, (int)viewHeight, false);

            TextureRegion bg = new TextureRegion(theme.getBackground());

            CameraProvider.getCamera().position.set(GameConfig.getUiHeight() / 2F, GameConfig.getUiWidth() / 2F, 0);
            batch.setProjectionMatrix(CameraProvider.getCamera().combined);
            // Flushes before backgroundBuffer.begin so pending draws land in the previous target.
            batch.flush();

            backgroundBuffer.begin();
            Gdx.gl.glClearColor(0, 0, 0, 0);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

            // Draws the plain background first; the blurred panel areas are copied over it later.
            batch.draw(bg, 0, 0, viewWidth, viewHeight);
            batch.flush();
            backgroundBuffer.end();

            // two blur passes: horizontal into front, then vertical into back
            front.begin();
            Gdx.gl.glClearColor(0, 0, 0, 0);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

            batch.setShader(blurShader);
            // The first pass blurs the theme background along x with radius 3 into front; the
            // second pass blurs front along y with radius 0.5 into back.
            blurShader.setUniformf("dir", 1f, 0f);
            blurShader.setUniformf("radius", 3f);
            batch.draw(bg, 0, 0, viewWidth, viewHeight);
            batch.flush();
            front.end();

            back.begin();
            Gdx.gl.glClearColor(0, 0, 0, 0);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

            batch.setShader(blurShader);
            blurShader.setUniformf("dir", 0f, 1f);
            blurShader.setUniformf("radius", 0.5f);
            batch.draw(front.getColorBufferTexture(), 0, 0);
            batch.flush();
            back.end();

            // Cuts the blurred area behind each panel, border included. For example, boardX 72,
            // panelPadding 8, boardWidth 336 and panelInset 16 give a region starting at x 64 and
            // 352 wide.
            TextureRegion boardRegion = new TextureRegion(back.getColorBufferTexture(), (int)(boardX - panelPadding), (int)(boardY - panelPadding), (int)(boardWidth + panelInset), (int)(boardHeight + panelInset));
            TextureRegion previewRegion = new TextureRegion(back.getColorBufferTexture(), (int)(previewPanelX - panelPadding), (int)(previewPanelY  - panelPadding), (int)(previewPanelWidth + panelInset), (int)(previewPanelHeight + panelInset));
            TextureRegion scoreRegion = new TextureRegion(back.getColorBufferTexture(), (int)(scorePanelX - panelPadding), (int)(scorePanelY  - panelPadding), (int)(scorePanelWidth + panelInset), (int)(scorePanelHeight + panelInset));

            Color boardColorTrans = new Color(0xb1d2f3ff);
            // Opened again without clearing, so the copies below are drawn over the plain
            // background already in it.
            backgroundBuffer.begin();

            // Clears the shader so the copied regions are not blurred a second time.
            batch.setShader(null);
            // Uses mirrored Y (viewHeight - y - height) because the buffer texture is drawn at the
            // origin without flipping, which turns its contents upside down on screen.
            batch.draw(boardRegion, boardX - panelPadding, viewHeight - boardY - boardHeight - panelPadding);
            batch.draw(previewRegion, previewPanelX - panelPadding, viewHeight - previewPanelY -previewPanelHeight - panelPadding);
            batch.draw(scoreRegion, scorePanelX - panelPadding, viewHeight - scorePanelY - scorePanelHeight - panelPadding);

            // The preview and score panels get a tinted fill; the board gets only a frame, since
            // its column strips are drawn over it each frame.
            drawPanel(batch, boardColorTrans, previewPanelX, viewHeight - previewPanelY - previewPanelHeight, previewPanelWidth, previewPanelHeight, true);
            drawPanel(batch, boardColorTrans, scorePanelX, viewHeight - scorePanelY - scorePanelHeight, scorePanelWidth, scorePanelHeight, true);
            drawPanel(batch, boardColorTrans, boardX, viewHeight - boardY - boardHeight, boardWidth, boardHeight, false);

            // The negative Y scale writes the labels mirrored to match the buffer flip. It also
            // changes the shared font's scale, which drawScore and resize set again before
            // measuring or drawing.
            AppScreen.getInstance().font.getData().setScale(scoreScale, -scoreScale);
            AppScreen.getInstance().font.draw(batch, "SCORE", scoreLabelX, viewHeight - scoreLabelY);
            AppScreen.getInstance().font.getData().setScale(levelScale, -levelScale);
            AppScreen.getInstance().font.draw(batch, "LEVEL", levelLabelX, viewHeight - levelLabelY);

            batch.flush();
            backgroundBuffer.end();

            batch.flush();

            // Only the temporaries are released; backgroundBuffer and boardBuffer stay cached
            // until the next resize.
            theme.dispose();
            front.dispose();
            back.dispose();
        }

        // -1 acts as a sentinel. With no active special, the first column loop draws nothing and
        // the second covers all seven columns at inactiveAlpha.
        int specialStartCol = -1;
        int specialEndCol = -1;
        if (SpecialSpawner.getActiveSpecial() != null) {
            specialStartCol = SpecialSpawner.getActiveSpecial().getColumn();
            // The value is used as an inclusive last column. With column 2 and span 3, columns 2
            // and 3 are highlighted and columns 0, 1 and 4 to 6 are dimmed.
            specialEndCol = SpecialSpawner.getActiveSpecial().getSpan();
            batch.setColor(1, 1, 1, activeAlpha);
            for (int col = specialStartCol; col < specialEndCol + 1; col++) {
                // The strips are drawn at y 0 because each one covers the full view height.
                batch.draw(boardTiles[col], boardX + (GameConfig.tileSize * col), 0);
            }
        }

        batch.setColor(1, 1, 1, inactiveAlpha);

        for (int col = 0; col < specialStartCol; col++) {
            batch.draw(boardTiles[col], boardX + (GameConfig.tileSize * col), 0);
        }

        for (int col = specialEndCol + 1; col < 7; col++) {
            batch.draw(boardTiles[col], boardX + (GameConfig.tileSize * col), 0);
        }

        batch.setColor(1, 1, 1, 1f);

        // Shadows are drawn only when the saved higher-graphics option is on.
        if (GameServices.getSaveData().isHigherGraphics()) {
            for (Toid toid : SpecialSpawner.getActiveSpecials()) {
                // if a toid is coming down, don't draw the shadow again
                if (SpecialSpawner.getActiveSpecial() == null || toid != SpecialSpawner.getActiveSpecial()) {
                    toid.drawShadow(batch, delta, boardX, boardY, shadowSize);
                }
            }
        }

        // The active special is drawn after every other toid, with its own shadow, so it lies on
        // top of them.
        for (Toid toid : SpecialSpawner.getActiveSpecials()) {
            toid.draw(batch, delta, boardX, boardY);
        }
        if (SpecialSpawner.getActiveSpecial() != null) {
            if (GameServices.getSaveData().isHigherGraphics()) {
                SpecialSpawner.getActiveSpecial().drawShadow(batch, delta, boardX, boardY, shadowSize);
            }
            SpecialSpawner.getActiveSpecial().draw(batch, delta, boardX, boardY);
        }
        if (SpecialSpawner.getPendingSpecial() != null) {
            // The pending special appears in the preview panel at three quarters scale.
            SpecialSpawner.getPendingSpecial().drawScaled(batch, previewPanelX, previewPanelY, 0.75f, 1F);
        }
        // The ghost is drawn only while the screen accepts input.
        if (!screen.isInputBlocked()) {
            SpecialSpawner.getActiveSpecial().drawGhost(batch, boardX, boardY);
        }

        // draw animations
        boolean playSound = false;
        if (animations.size() > 0) {
            Iterator<Effect> iterator = animations.iterator();
            while (iterator.hasNext()) {
                Effect effect = iterator.next();
                if (!effect.draw(batch, delta, boardX, boardY)) {
                    iterator.remove();
                    // Compares by identity, so only the exact queued object advances the queue.
                    if (!queuedAnimations.isEmpty() && effect == queuedAnimations.get(0)) {
                        playSound = true;
                    }
                }
            }
        }

        // The queue advances after the iteration ends, because adding to animations inside the
        // iterator loop would throw ConcurrentModificationException.
        if (playSound) {
            queuedAnimations.remove(0);

            if (!queuedAnimations.isEmpty()) {
                Effect next = queuedAnimations.get(0);
                animations.add(next);
            }
        }
    }

    /**
     * Adds an effect that starts drawing at once alongside the others and bypasses the reward
     * queue.
     */
    public void addAnimation(Effect animation) {
        animations.add(animation);
    }

    /**
     * Draws the nine-patch frame enlarged by the padding and, when filled is true, fills the
     * content rectangle with the given colour. The batch colour is then reset to white.
     */
    private void drawPanel(SpriteBatch batch, Color color, float x, float y, float w, float h, boolean filled) {
        batch.setColor(color);
        AppScreen.getInstance().panelPatch.draw(batch, x - panelPadding, y - panelPadding, w + panelInset, h + panelInset);
        if (filled) {
            batch.draw(AppScreen.getInstance().whiteRegion, x, y, w, h);
        }
        batch.setColor(Color.WHITE);
    }

    /**
     * The screen's owner must be a MarathonMode, or the casts throw ClassCastException. In
     * landscape the level and score are centred on levelX and scoreX; in portrait they start at
     * those points.
     */
    public void drawScore(SpriteBatch batch, float delta) {
        screen.getOwner().render(batch);

        AppScreen.getInstance().font.getData().setScale(levelScale, levelScale);
        AppScreen.getInstance().font.setColor(1, 1, 1, 1f);
        String levelString = String.valueOf(((MarathonMode)screen.getOwner()).getLevel());
        glyphLayout.setText(AppScreen.getInstance().font, levelString);

        float offset = levelX;
        if (Device.isLandscape()) {
            offset -= glyphLayout.width / 2F;
        }

        AppScreen.getInstance().font.draw(batch, levelString, offset, levelY);

        AppScreen.getInstance().font.getData().setScale(scoreScale, scoreScale);
        String scoreString = String.valueOf(((MarathonMode) screen.getOwner()).getScore());
        glyphLayout.setText(AppScreen.getInstance().font, scoreString);
        if (Device.isLandscape()) {
            offset = scoreX - (glyphLayout.width / 2F);
        } else {
            offset = scoreX;
        }

        AppScreen.getInstance().font.draw(batch, scoreString, offset, scoreY);
    }

    /**
     * Worked example in portrait: h 800, a pause drawable 40 high at scale 1 and panelPadding 8
     * give boardY 40 and boardHeight 752, minus 20, so 732. That gives tileSize int(732 / 15) =
     * 48, board 336 by 720, and with w 480, boardX 72.
     */
    public void resize(float w, float h) {
        Gdx.app.debug(tag, " Render Resize: " + w + "x" + h);

        viewWidth = w;
        viewHeight = h;

        boardY = AppScreen.getInstance().skin.getDrawable("skin/pause").getMinHeight() * pauseButtonScale;
        boardHeight = viewHeight - boardY - panelPadding;

        if (!Device.isLandscape()) {
            boardHeight -= (boardY / 2);
        }

        // Truncating to whole pixels and then recomputing the board keeps it an exact 7 by 15
        // tiles. GameConfig.tileSize is shared with the rest of the game.
        GameConfig.tileSize = (int)(boardHeight / 15F);
        boardHeight = GameConfig.tileSize * 15;
        boardWidth = GameConfig.tileSize * 7;
        // Called after tileSize is final, so the screen sizes itself from the new tiles.
        screen.resize(viewWidth, viewHeight);

        halfBoardWidth = boardWidth / 2;
        halfBoardHeight = boardHeight / 2;
        boardX = (w / 2F) - (boardWidth / 2F);

        screen.setDragOffset(boardX, boardY);

        if (Device.isLandscape()) {
            levelScale = Float.valueOf(LayoutManager.getPlatformText("level-scale-land", "1.5f"));
            scoreScale = Float.valueOf(LayoutManager.getPlatformText("score-scale-land", "0.45f"));

            AppScreen.getInstance().font.getData().setScale(levelScale, levelScale);
            glyphLayout.setText(AppScreen.getInstance().font, "LEVEL");

            float levelWidth = glyphLayout.width;
            AppScreen.getInstance().font.getData().setScale(scoreScale, scoreScale);
            glyphLayout.setText(AppScreen.getInstance().font, "SCORE");

            float scoreWidth = glyphLayout.width;

            // The score panel is 2 wider than the wider of the two labels and sits one tile to the
            // left of the board, in tile rows 10 to 15 above boardY.
            if (scoreWidth < levelWidth) {
                scorePanelWidth = levelWidth + 2;
            } else {
                scorePanelWidth = scoreWidth + 2;
            }

            scorePanelX = boardX - GameConfig.tileSize - scorePanelWidth;
            scorePanelY = boardY + GameConfig.tileSize * 10;
            scorePanelHeight = GameConfig.tileSize * 5;

            // When the panel would start left of the screen, it is placed a third of the patch
            // width from the left edge.
            if (scorePanelX < 0) {
                scorePanelX = AppScreen.getInstance().panelPatch.getTotalWidth() / 3;
            }

            scoreX = (scorePanelX + (scorePanelWidth / 2));
            levelX = scoreX;

            levelLabelX = scoreX - (levelWidth / 2F);
            scoreLabelX = scoreX - (scoreWidth / 2F);

            // Each label sits near the top of its half of the panel, with its value one tile below
            // it.
            levelLabelY = scorePanelY + GameConfig.tileSize * 2 - 2;
            levelY = levelLabelY - GameConfig.tileSize;
            scoreLabelY = scorePanelY + scorePanelHeight -2;
            scoreY = scoreLabelY - GameConfig.tileSize;
            // The preview panel is 0.75 tile wide and 2.25 tiles tall, aligned with the top of the
            // board and two patch left widths to the right of it.
            previewPanelX = boardX + boardWidth + (AppScreen.getInstance().panelPatch.getLeftWidth() * 2);
            previewPanelWidth = GameConfig.tileSize * 0.75f;
            previewPanelHeight = GameConfig.tileSize * 3 * 0.75f;
            previewPanelY = boardY + boardHeight - previewPanelHeight;

            // The preview panel is pulled left if it, plus three quarters of a patch width, would
            // run past the right edge.
            if (previewPanelX + previewPanelWidth + AppScreen.getInstance().panelPatch.getTotalWidth() * .75f > w) {
                // For example, w 480, previewPanelWidth 36 and a patch total width 24 put the
                // panel at x 426.
                previewPanelX = w - (AppScreen.getInstance().panelPatch.getTotalWidth() * 0.75f) - previewPanelWidth;
            }
        } else {
            // Both labels are measured at levelScale and laid out on one row near the top of the
            // view, with score on the left and level on the right.
            levelScale = Float.valueOf(LayoutManager.getPlatformText("level-scale-port", "0.8f"));
            scoreScale = Float.valueOf(LayoutManager.getPlatformText("score-scale-port", "0.8f"));

            AppScreen.getInstance().font.getData().setScale(levelScale, levelScale);
            glyphLayout.setText(AppScreen.getInstance().font, "SCORE");

            float scoreWidth = glyphLayout.width;
            glyphLayout.setText(AppScreen.getInstance().font, "LEVEL");

            scorePanelX = AppScreen.getInstance().panelPatch.getLeftWidth();
            // The panel height is the height of the LEVEL text plus 8.
            scorePanelHeight = glyphLayout.height + 8f;
            scorePanelY = viewHeight - AppScreen.getInstance().panelPatch.getTopHeight() - scorePanelHeight -4f;

            float levelWidth = glyphLayout.width;
            if (levelWidth > scoreWidth) {
                scorePanelWidth = levelWidth;
            } else {
                scorePanelWidth = scoreWidth;
            }

            scoreLabelX = scorePanelX + AppScreen.getInstance().panelPatch.getLeftWidth();
            scoreX = scoreLabelX + scoreWidth + (AppScreen.getInstance().panelPatch.getLeftWidth() * 2);
            // levelX and levelLabelX use the wider label width here, before scorePanelWidth is
            // replaced by the full width below, so this order matters.
            levelX = w - (scorePanelWidth / 2F) - AppScreen.getInstance().panelPatch.getLeftWidth();

            levelLabelX = levelX - scorePanelWidth - AppScreen.getInstance().panelPatch.getLeftWidth();

            levelLabelY = scorePanelY + scorePanelHeight - 4;
            levelY = levelLabelY;
            scoreLabelY = levelLabelY;
            scoreY = levelLabelY;

            previewPanelX = boardX + boardWidth + (AppScreen.getInstance().panelPatch.getLeftWidth() * 2);
            previewPanelWidth = GameConfig.tileSize * 0.75f;
            previewPanelHeight = GameConfig.tileSize * 3 * .75f;
            previewPanelY = boardY + boardHeight - previewPanelHeight;

            if (previewPanelX + previewPanelWidth + AppScreen.getInstance().panelPatch.getTotalWidth() * .75f > w) {
                previewPanelX = w - (AppScreen.getInstance().panelPatch.getTotalWidth() * 0.75f) - previewPanelWidth;
            }

            // In portrait the score panel spans the view width between the patch borders.
            scorePanelWidth = viewWidth - AppScreen.getInstance().panelPatch.getLeftWidth() - AppScreen.getInstance().panelPatch.getRightWidth();
        }

        // The uniform is set between begin and end because a shader must be bound to accept
        // uniforms.
        AppScreen.getInstance().blurShader.begin();
        AppScreen.getInstance().blurShader.setUniformf("resolution", viewWidth);
        AppScreen.getInstance().blurShader.end();

        Gdx.app.debug(tag, "Creating framebuffers");

        // Each buffer is released and nulled so the next render rebuilds it at the new size.
        if (boardBuffer != null) {
            boardBuffer.dispose();
        }
        boardBuffer = null;

        if (backgroundBuffer != null) {
            backgroundBuffer.dispose();
        }
        backgroundBuffer = null;

        if (blurBuffer != null) {
            blurBuffer.dispose();
        }
        blurBuffer = null;

        if (spareBuffer != null) {
            spareBuffer.dispose();
        }
        spareBuffer = null;
    }

    /**
     * Resets the reward and appends it to the queue. It starts drawing at once only when no reward
     * effect is already in animations; otherwise render adds it after the rewards ahead of it
     * finish. For example, queuing A and then B starts A, and B begins when A's draw returns
     * false.
     */
    public void queueAnimation(RewardAnimation rewardAnimation) {
        rewardAnimation.reset();
        queuedAnimations.add(rewardAnimation);

        for (Effect e : animations) {
            if (e.isReward()) {
                return;
            }
        }

        animations.add(rewardAnimation);
    }

    public float getBoardWidth() {
        return boardWidth;
    }

}
