/*
 * Runs one round of a seven-column falling-piece board. The board geometry and occupancy live in
 * static arrays that other classes read and write through static accessors. Key, on-screen button
 * and gesture input all go to the spawner's active piece. Each frame, update advances every active
 * piece and hands settled, marked pieces to the game mode. init must run before rebuildUi or
 * resize, since it allocates the grid, the column and row positions and the input multiplexer they
 * use. After beginColumnDrop, update clears the locked column piece by piece, submits the score
 * and shows the result dialog.
 */
package app.board;

import app.background.FallingBackground;
import app.effects.special.SpecialSpawner;
import app.effects.special.Toid;
import app.game.mode.GameMode;
import app.core.AppScreen;
import app.core.GameConfig;
import app.core.GameServices;
import app.core.QualityLevel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Sort;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.melriza.prismatoids.social.AdManager;
import com.melriza.prismatoids.social.SnapshotManager;
import com.melriza.prismatoids.ui.GameOverDialog;
import com.melriza.prismatoids.ui.PauseDialog;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class PlayScreen implements GameScreen, com.badlogic.gdx.InputProcessor, GestureDetector.GestureListener {
    /**
     * Left x of each of the 7 columns, tileSize apart; filled by init and recomputed by resize.
     */
    private static float[] columnX;
    /**
     * Bottom y of each of the 25 rows, tileSize apart; rowIndexAt maps a y back to an index
     * through this array.
     */
    private static float[] rowY;
    /**
     * Board occupancy indexed [column][row], 7 by 19, shared through getGrid and setCell.
     */
    private static Toid[][] grid;
    /**
     * Stacked cells per column; incrementColumnHeight caps at 15, decrementColumnHeight floors at
     * 0, and findFullColumn treats 15 as full.
     */
    private static int[] columnHeights;
    private static String logTag = PlayScreen.class.toString();
    /**
     * Resting, marked pieces, rebuilt each unpaused update and passed to the game mode; addPending
     * appends a piece only if that same object is not already present.
     */
    private static Array<Toid> pendingRemovals = new Array<Toid>();
    private Stage stage;
    private ImageButton pauseButton;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private ImageButton downButton;
    private ImageButton rotateButton;
    private float buttonScale;
    /**
     * Seconds of unpaused play since init or restart, submitted as the score time at game over.
     */
    private float elapsedTime;
    /**
     * Next row of lockedColumn to clear during the game-over drop; counts down to -1.
     */
    private int pendingRow;
    private int lockedColumn;
    /**
     * Accumulates delta between game-over steps and is reset to 0 after each step.
     */
    private float dropTimer;
    /**
     * Set once the game-over sequence has finished and the score was submitted; update then only
     * keeps the dialog shown.
     */
    private boolean landed;
    private PauseDialog pauseMenu = new PauseDialog(null);
    private GameOverDialog gameOverDialog = new GameOverDialog(null);
    private boolean paused = false;
    /**
     * True from beginColumnDrop onward: setPaused is ignored and removed pieces are no longer
     * counted.
     */
    private boolean dropping = false;
    /**
     * Cleared by disableInput; keyDown then ignores every key and update returns false.
     */
    private boolean inputEnabled = true;
    /**
     * Set while marked pieces await the mode and during game over; blocks moving the active piece
     * until unlockUi or restart clears it.
     */
    private boolean uiLocked = false;
    private ObjectSet<Toid> removedSet = new ObjectSet<Toid>();
    private Set<Integer> affectedColumns = new HashSet<Integer>(7);
    /**
     * Seconds until a random resting piece is restarted; after it first fires it is re-rolled to a
     * random value below 5.
     */
    private float restartTimer = 5.0f;
    /**
     * Base fall speed of the active piece; a fast drop uses 15 times this and pieces released by
     * removeMatched fall at 3 times.
     */
    private float speed = GameConfig.unitSize;
    /**
     * Per-type count of removed non-special pieces, indexed by getTypeIndex, so type indices must
     * be 0 to 4.
     */
    private int[] removedCounts = new int[5];
    private Array<Toid> sortedPieces = new Array<Toid>(100);
    private Array<Toid> fallingPieces = new Array<Toid>();
    /**
     * Pan distance in board units since the last triggered move; reset when a move fires or the
     * pan stops.
     */
    private float panX = 0;
    private float panY = 0;
    /**
     * Ratio of the width passed to resize to the real screen width, used to convert gesture
     * coordinates.
     */
    private float scaleX;
    private float scaleY;
    /**
     * World width comes from getUiHeight and height from getUiWidth; rebuildUi places buttons with
     * the same pairing.
     */
    private Viewport viewport = new StretchViewport(GameConfig.getUiHeight(),
            GameConfig.getUiWidth());
    /**
     * Horizontal offset subtracted from the long-press x before a column is located.
     */
    private float dragOffset;
    private GameMode owner;
    private InputMultiplexer inputMultiplexer;

    public PlayScreen(GameMode owner) {
        this.owner = owner;
        SnapshotManager.logScreen("Started playing " + owner.getName());
    }

    /**
     * Floors at 0, so extra decrements on an empty column have no effect.
     */
    public static void decrementColumnHeight(int column) {
        if (columnHeights[column] > 0) {
            columnHeights[column]--;
        }
    }

    public static int getColumnHeight(int index) {
        return columnHeights[index];
    }

    public static float getColumnX(int col) {
        return columnX[col];
    }

    public static float getRowY(int row) {
        return rowY[row];
    }

    /**
     * Caps at 15, the height findFullColumn treats as full, though the grid itself has 19 rows.
     */
    public static void incrementColumnHeight(int column) {
        if (columnHeights[column] < 15) {
            columnHeights[column]++;
        }
    }

    /**
     * Returns the live array itself, so changes made by callers change the board.
     */
    public static int[] getColumnHeights() {
        return columnHeights;
    }

    public static Toid[][] getGrid() {
        return grid;
    }

    /**
     * Recomputes column and row positions from the current tileSize, snaps every active piece and
     * the pending special to its cell, and rebuilds the stage; dialogs that were visible are
     * resized and shown on the new stage only if the pause or drop state still holds.
     */
    public void resize(float width, float height) {
        viewport.setWorldSize(GameConfig.getUiHeight(), GameConfig.getUiWidth());
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
        for (int i = 0; i < 7; i++) {
            columnX[i] = GameConfig.tileSize * i;
        }
        for (int i = 0; i < rowY.length; i++) {
            rowY[i] = GameConfig.tileSize * i;
        }
        // Active pieces get a target x, so they slide sideways, while their y is set directly.
        for (Toid toid : SpecialSpawner.getActiveSpecials()) {
            toid.setTargetX(columnX[toid.getBaseColumn()]);
            toid.setDrawY(rowY[toid.getRow()]);
        }
        Toid pending = SpecialSpawner.getPendingSpecial();
        if (pending != null) {
            Gdx.app.debug(
                    logTag,
                    "Moving toid from " + pending.getDrawX() + ":" + pending.getDrawY()
                            + " to " + columnX[pending.getBaseColumn()] + ":"
                            + rowY[pending.getRow()]
            );
            pending.setTargetX(columnX[pending.getBaseColumn()]);
            pending.setDrawY(rowY[pending.getRow()]);
        }
        // Gesture deltas arrive in screen pixels; multiplying by this maps them to board units,
        // e.g. width 540 on a 1080-pixel screen gives 0.5.
        scaleX = width / Gdx.graphics.getWidth();
        scaleY = height / Gdx.graphics.getHeight();
        Gdx.app.debug(logTag, "Real to FB Scale: " + scaleX + ", " + scaleY);
        // The old stage is disposed here, which is why the dialogs are shown again below.
        rebuildUi();
        if (pauseMenu.isVisible()) {
            pauseMenu.resize(null);
            if (paused) {
                pauseMenu.show(stage);
            }
        }
        if (gameOverDialog.isVisible()) {
            gameOverDialog.resize(null);
            if (dropping) {
                gameOverDialog.show(stage);
            }
        }
    }

    @Override
    public void dispose() {
        SpecialSpawner.clearPool();
        stage.dispose();
    }

    /**
     * The gesture is consumed whenever a piece is active, even when input is blocked. It counts as
     * a fast drop only if vertical speed exceeds twice the horizontal and is over 500 downward:
     * (100, 600) drops, (400, 600) does not because 600 is below 800.
     */
    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        if (SpecialSpawner.getActiveSpecial() == null) {
            return false;
        }
        Gdx.app.debug(logTag, "Fling " + velocityX + "  " + velocityY);
        if (!isInputBlocked()) {
            if (Math.abs(velocityY) > Math.abs(velocityX * 2)) {
                if (velocityY > 500) {
                    SpecialSpawner.getActiveSpecial().setSpeed(speed * 15);
                }
            }
        }
        return true;
    }

    public float getSpeed() {
        return speed;
    }

    public Stage getStage() {
        return stage;
    }

    public boolean isDropping() {
        return dropping;
    }

    /**
     * Allocates the board for a new game and builds the controls, wiring each button to keyDown so
     * on-screen and keyboard input share one path; owner.start runs last, once the board exists.
     * The down button maps press and release to keyDown and keyUp, giving a hold-to-drop, while
     * the others fire once per click.
     */
    public void init() {
        FallingBackground.getInstance().populate();
        inputMultiplexer = new InputMultiplexer();
        // The grid has 19 rows, column heights cap at 15 and rowY holds 25 positions; the three
        // sizes are set independently.
        grid = new Toid[7][19];
        columnHeights = new int[7];
        elapsedTime = 0;
        columnX = new float[7];
        for (int i = 0; i < 7; i++) {
            columnX[i] = GameConfig.tileSize * i;
        }
        rowY = new float[25];
        for (int i = 0; i < 25; i++) {
            rowY[i] = GameConfig.tileSize * i;
        }
        SpecialSpawner.reset();
        pauseButton = new ImageButton(AppScreen.getInstance().skin.getDrawable(
                "skin/pause"));
        // Reads buttonScale, so setButtonScale must already have been called, or the pause button
        // is sized to zero.
        pauseButton.setSize(pauseButton.getWidth() * buttonScale,
                pauseButton.getHeight() * buttonScale);
        leftButton = new ImageButton(AppScreen.getInstance().skin.getDrawable(
                "skin/chevron-left"));
        rightButton = new ImageButton(AppScreen.getInstance().skin.getDrawable(
                "skin/chevron-right"));
        downButton = new ImageButton(AppScreen.getInstance().skin.getDrawable(
                "skin/double-chevron-down"));
        rotateButton = new ImageButton(AppScreen.getInstance().skin.getDrawable("skin/rotate"));
        pauseButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                setPaused(true);
            }
        });
        leftButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                keyDown(Input.Keys.LEFT);
            }
        });
        rightButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                keyDown(Input.Keys.RIGHT);
            }
        });
        downButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                PlayScreen.this.keyDown(Input.Keys.DOWN);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                PlayScreen.this.keyUp(Input.Keys.DOWN);
            }
        });
        rotateButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                keyDown(Input.Keys.UP);
            }
        });
        owner.start(this);
    }

    /**
     * True while the UI is locked, when no piece is active, or while paused.
     */
    public boolean isInputBlocked() {
        return uiLocked || SpecialSpawner.getActiveSpecial() == null || paused;
    }

    /**
     * Only the column heights, grid and spawner are cleared here; the timers and the drop state
     * fields keep their old values apart from those reset below.
     */
    public void restart() {
        resetBoard();
        removedCounts = new int[5];
        elapsedTime = 0;
        speed = GameConfig.unitSize;
        inputEnabled = true;
        paused = false;
        dropping = false;
        // The UI may still be locked from match handling or game over; clearing it lets the new
        // round accept moves.
        unlockUi();
        owner.start(this);
        SnapshotManager.logScreen("Played again " + owner.getName());
    }

    /**
     * P toggles pause even while locked; every other key needs an active piece and an unlocked UI.
     * Right and left shift the piece one column, down sets 15 times speed until keyUp, up calls
     * tick on the piece, and back or escape pause directly without setPaused's dropping check.
     * Always returns false, so the gesture detector after this processor still sees the key.
     */
    @Override
    public boolean keyDown(int keycode) {
        if (!inputEnabled) {
            return false;
        }
        if (keycode == Input.Keys.P) {
            setPaused(!paused);
        }
        if (!uiLocked && SpecialSpawner.getActiveSpecial() != null) {
            if (keycode == Input.Keys.RIGHT
                    && SpecialSpawner.getActiveSpecial().getSpan() < 6) {
                SpecialSpawner.getActiveSpecial()
                        .setColumn(SpecialSpawner.getActiveSpecial().getColumn() + 1);
            }
            if (keycode == Input.Keys.LEFT && SpecialSpawner.getActiveSpecial().getColumn() > 0) {
                SpecialSpawner.getActiveSpecial()
                        .setColumn(SpecialSpawner.getActiveSpecial().getColumn() - 1);
            }
            if (keycode == Input.Keys.DOWN) {
                SpecialSpawner.getActiveSpecial().setSpeed(speed * 15);
            }
            if (keycode == Input.Keys.UP && SpecialSpawner.getActiveSpecial() != null) {
                SpecialSpawner.getActiveSpecial().tick();
            }
            if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
                paused = true;
                pauseMenu.show(stage);
            }
        }
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        // Releasing down restores base speed regardless of the locks.
        if (keycode == Input.Keys.DOWN && SpecialSpawner.getActiveSpecial() != null) {
            SpecialSpawner.getActiveSpecial().setSpeed(speed);
        }
        return true;
    }

    /**
     * Makes a new stage on the shared viewport and batch, re-adding the existing buttons, then
     * rebuilds the input chain in the order stage, this screen, gesture detector, so widgets see
     * touches first.
     */
    public void rebuildUi() {
        if (stage != null) {
            stage.dispose();
        }
        stage = new Stage(viewport, AppScreen.getInstance().getBatch());
        Table table = new Table();
        table.setFillParent(true);
        table.addActor(pauseButton);
        // Controls are placed by the saved level: NONE hides them, LOW puts the lower pair 100 up,
        // MIDDLE 100 below mid-height, HIGH 300 below the top; left and right sit one button
        // height plus 2 above down and rotate.
        if (GameServices.getSaveData().getOnScreenControls() != QualityLevel.NONE) {
            leftButton.setColor(1, 1, 1, 0.75f);
            rightButton.setColor(1, 1, 1, 0.75f);
            downButton.setColor(1, 1, 1, 0.75f);
            rotateButton.setColor(1, 1, 1, 0.75f);
            table.addActor(leftButton);
            table.addActor(rightButton);
            table.addActor(downButton);
            table.addActor(rotateButton);
            float y = 0;
            if (GameServices.getSaveData().getOnScreenControls() == QualityLevel.LOW) {
                y = 100;
            }
            if (GameServices.getSaveData().getOnScreenControls() == QualityLevel.MIDDLE) {
                y = GameConfig.getUiWidth() / 2.0f - 100;
            }
            if (GameServices.getSaveData().getOnScreenControls() == QualityLevel.HIGH) {
                y = GameConfig.getUiWidth() - 300;
            }
            leftButton.setPosition(10, y + leftButton.getHeight() + 2);
            rightButton.setPosition(GameConfig.getUiHeight() - 10 - leftButton.getWidth(), y + rightButton.getHeight() + 2);
            downButton.setPosition(10, y);
            rotateButton
                    .setPosition(GameConfig.getUiHeight() - 10 - rotateButton.getWidth(), y);
        }
        // Centres the pause button horizontally, 5 units from the bottom, using its preferred
        // width scaled by buttonScale.
        pauseButton.setPosition(
                GameConfig.getUiHeight() / 2.0f - pauseButton.getPrefWidth() * buttonScale / 2.0f, 5);
        stage.addActor(table);
        inputMultiplexer.clear();
        inputMultiplexer.addProcessor(stage);
        inputMultiplexer.addProcessor(this);
        // Half tap square 20, tap count interval 0.2 s, long press after 0.25 s, and a fling must
        // end within 0.15 s.
        inputMultiplexer
                .addProcessor(new GestureDetector(20, 0.2f, 0.25f, 0.15f, this));
    }

    /**
     * Moves the active piece toward the pressed x, walking columns outward from its current one
     * and stopping beside the first stack that reaches the piece's row. It proceeds even when
     * input is blocked, as long as a piece is active. Example with tileSize 100: piece at x 300
     * (column 3), press at 120, low stacks: index 3 fails 120 > 300, index 2 fails 120 > 200,
     * index 1 passes 120 > 100, so the piece goes to column 1. Presses outside 0 to 700 return
     * false.
     */
    @Override
    public boolean longPress(float x, float y) {
        if (isInputBlocked()) {
            if (SpecialSpawner.getActiveSpecial() == null) {
                return true;
            }
        }
        x = x * scaleX - dragOffset;
        if (x == SpecialSpawner.getActiveSpecial().getDrawX()) {
            return true;
        }
        // The cast applies to the x before the integer division by tileSize, giving the piece's
        // current column.
        int startIndex = (int) SpecialSpawner.getActiveSpecial().getDrawX() / GameConfig.tileSize;
        if (x > 0 && x < GameConfig.tileSize * 7) {
            if (x < SpecialSpawner.getActiveSpecial().getDrawX()) {
                for (int index = startIndex; index >= 0; index--) {
                    if (columnHeights[index] > rowIndexAt(
                            SpecialSpawner.getActiveSpecial().getDrawY())) {
                        SpecialSpawner.getActiveSpecial().setColumn(index + 1);
                        return true;
                    }
                    if (x > columnX[index]) {
                        SpecialSpawner.getActiveSpecial().setColumn(index);
                        return true;
                    }
                }
            } else {
                // Index 7 stands for the right edge, so a press past the last column start puts
                // the piece in column 6; a taller stack stops it one column left of that stack.
                for (int index = startIndex; index <= 7; index++) {
                    if (index < 7 && columnHeights[index] > rowIndexAt(
                            SpecialSpawner.getActiveSpecial().getDrawY())) {
                        SpecialSpawner.getActiveSpecial().setColumn(index - 1);
                        return true;
                    }
                    if (index == 7 || x < columnX[index]) {
                        SpecialSpawner.getActiveSpecial().setColumn(index - 1);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void unlockUi() {
        Gdx.app.debug(logTag, "Un-Locking UI");
        uiLocked = false;
    }

    /**
     * Fires one move per tileSize of horizontal drag or 1.5 tiles of vertical drag, then resets
     * both totals, so a long drag gives repeated steps. Horizontal checks come first, so a
     * diagonal drag moves sideways before it can tick or drop. Right, left and up also restore
     * base speed, ending a drop started earlier in the same pan. Example with tileSize 100 and
     * scaleX 0.5: 250 pixels right sum to 125, past 100, so the piece moves one column right.
     */
    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        if (SpecialSpawner.getActiveSpecial() == null) {
            return false;
        }
        panX = panX + deltaX * scaleX;
        panY = panY + deltaY * scaleY;
        if (panX > GameConfig.tileSize) {
            if (!isInputBlocked()) {
                SpecialSpawner.getActiveSpecial().setSpeed(speed);
            }
            panX = 0;
            panY = 0;
            Gdx.app.debug(logTag, "PAN Right");
            if (!isInputBlocked() && SpecialSpawner.getActiveSpecial().getSpan() < 6) {
                SpecialSpawner.getActiveSpecial()
                        .setColumn(SpecialSpawner.getActiveSpecial().getColumn() + 1);
            }
            return true;
        }
        if (panX < -GameConfig.tileSize) {
            if (!isInputBlocked()) {
                SpecialSpawner.getActiveSpecial().setSpeed(speed);
            }
            panX = 0;
            panY = 0;
            Gdx.app.debug(logTag, "PAN Left");
            if (!isInputBlocked() && SpecialSpawner.getActiveSpecial().getColumn() > 0) {
                SpecialSpawner.getActiveSpecial()
                        .setColumn(SpecialSpawner.getActiveSpecial().getColumn() - 1);
            }
            return true;
        }
        if (panY < -GameConfig.tileSize * 1.5) {
            if (!isInputBlocked()) {
                SpecialSpawner.getActiveSpecial().setSpeed(speed);
            }
            panX = 0;
            panY = 0;
            Gdx.app.debug(logTag, "PAN UP");
            if (!isInputBlocked()) {
                SpecialSpawner.getActiveSpecial().tick();
            } else {
                return false;
            }
            return true;
        }
        if (panY > GameConfig.tileSize * 1.5) {
            panX = 0;
            panY = 0;
            Gdx.app.debug(logTag, "PAN Down");
            if (!isInputBlocked()) {
                SpecialSpawner.getActiveSpecial().setSpeed(speed * 15);
            } else {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean panStop(float x, float y, int pointer, int button) {
        if (SpecialSpawner.getActiveSpecial() == null) {
            return false;
        }
        panX = 0;
        panY = 0;
        if (!isInputBlocked()) {
            SpecialSpawner.getActiveSpecial().setSpeed(speed);
        }
        return false;
    }

    /**
     * Shows the dialogs again on the current stage; the game-over dialog is skipped when it
     * already holds keyboard focus.
     */
    public void resume() {
        if (paused) {
            pauseMenu.show(stage);
        }
        if (dropping && landed) {
            if (stage.getKeyboardFocus() != gameOverDialog) {
                gameOverDialog.show(stage);
            }
        }
    }

    /**
     * Any tap calls tick on the active piece when input isn't blocked; the tap is always consumed.
     */
    @Override
    public boolean tap(float x, float y, int count, int button) {
        if (!isInputBlocked()) {
            if (SpecialSpawner.getActiveSpecial() != null) {
                SpecialSpawner.getActiveSpecial().tick();
            }
        }
        return true;
    }

    /**
     * Finds the row whose band from rowY[i] up to rowY[i+1] contains y; y at or above the last row
     * start gives index 24, and y below row 0 gives 0. With tileSize 100, y 250 gives row 2 and y
     * -5 gives 0.
     */
    public static int rowIndexAt(float y) {
        for (int i = 0; i < rowY.length - 1; i++) {
            if (y >= rowY[i] && y < rowY[i + 1]) {
                return i;
            }
        }
        if (y >= rowY[rowY.length - 1]) {
            return rowY.length - 1;
        }
        return 0;
    }

    /**
     * Clears each queued piece from the grid and spawner, counts it by type unless it is special
     * or the game is over, then compacts only the touched columns. In each, the first empty cell
     * from the bottom sets the new height, and every piece above it leaves the grid and falls at
     * three times base speed. Example: rows 0, 1, 3, 4 filled after row 2 is removed gives height
     * 2, and the pieces at rows 3 and 4 fall. Only rows 0 to 14 are scanned; a column with no gap
     * there keeps its stored height.
     */
    public void removeMatched() {
        if (removedSet.size == 0) {
            return;
        }
        affectedColumns.clear();
        for (Toid toid : removedSet) {
            int col = toid.getBaseColumn();
            grid[col][toid.getRow()] = null;
            affectedColumns.add(col);
            SpecialSpawner.removeSpecial(toid);
            if (!toid.isSpecial()) {
                if (!dropping) {
                    removedCounts[toid.getTypeIndex()]++;
                }
            }
        }
        removedSet.clear();
        // Above the first gap in each column, pieces are released to fall again
        for (int index : affectedColumns) {
            int count = 0;
            boolean shift = false;
            for (int i = 0; i < 15; i++) {
                if (!shift && grid[index][i] == null) {
                    shift = true;
                    columnHeights[index] = count;
                } else if (shift && grid[index][i] != null) {
                    grid[index][i].resumeFall(speed * 3);
                    grid[index][i] = null;
                }
                if (!shift) {
                    count++;
                }
            }
        }
    }

    public GameMode getOwner() {
        return owner;
    }

    /**
     * Empties the heights and cells in place, so arrays already handed out by getGrid and
     * getColumnHeights stay the board's arrays, then resets the spawner for the level.
     */
    public void resetBoard() {
        for (int i = 0; i < 7; i++) {
            columnHeights[i] = 0;
        }
        for (int col = 0; col < 7; col++) {
            for (int y = 0; y < 19; y++) {
                grid[col][y] = null;
            }
        }
        SpecialSpawner.resetForLevel();
    }

    /**
     * Built in init; holds no processors until rebuildUi fills it.
     */
    public InputProcessor getInputProcessor() {
        return inputMultiplexer;
    }

    /**
     * The identity check keeps each piece once; the list is rebuilt at the start of each unpaused
     * update.
     */
    public static void addPending(Toid toBurst) {
        if (!pendingRemovals.contains(toBurst, true)) {
            pendingRemovals.add(toBurst);
        }
    }

    /**
     * Returning false from the raw touch handlers passes touches on to the gesture detector next
     * in the multiplexer.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        return false;
    }

    @Override
    public boolean zoom(float initialDistance, float distance) {
        return false;
    }

    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2,
                         Vector2 pointer1, Vector2 pointer2) {
        return false;
    }

    @Override
    public void pinchStop() {

    }

    public void disableInput() {
        inputEnabled = false;
    }

    public void setDragOffset(float x, float y) {
        dragOffset = x;
    }

    public void setButtonScale(float s) {
        buttonScale = s;
    }

    public void setSpeed(float s) {
        speed = s;
    }

    /**
     * Advances one frame and returns whether input is still enabled. Once the game-over sequence
     * has landed, only the stage acts and the dialog is kept shown; while paused, only the stage
     * acts. Otherwise every active piece updates, resting marked pieces go to the mode once
     * nothing falls, a random resting piece may restart, the mode ticks, and during game over the
     * locked column is emptied step by step.
     */
    public boolean update(float delta) {
        stage.act(delta);
        if (dropping && landed) {
            if (!gameOverDialog.isVisible()) {
                gameOverDialog.show(stage);
            }
            return inputEnabled;
        } else if (paused) {
            return true;
        }
        fallingPieces.clear();
        pendingRemovals.clear();
        elapsedTime += delta;
        sortedPieces.clear();
        sortedPieces = SpecialSpawner.getActiveSpecials().iterator().toArray();
        // Orders pieces by column, then row, so in each column lower pieces update before those
        // above them.
        Sort.instance().sort(sortedPieces, new Comparator<Toid>() {
            @Override
            public int compare(Toid p1, Toid p2) {
                if (p1.getBaseColumn() == p2.getBaseColumn()) {
                    return p1.getRow() - p2.getRow();
                }
                return p1.getBaseColumn() - p2.getBaseColumn();
            }
        });
        // fallingPieces collects the pieces that are still falling; match handling waits until
        // none are left.
        for (Toid toid : sortedPieces) {
            toid.update(delta);
            if (toid.isFalling()) {
                fallingPieces.add(toid);
            } else {
                if (toid.isMarked()) {
                    pendingRemovals.add(toid);
                }
            }
        }
        // Nothing in this method unlocks the UI again; unlockUi or restart does.
        if (!dropping) {
            if (fallingPieces.size == 0) {
                if (pendingRemovals.size > 0) {
                    Gdx.app.debug(logTag, "Locking UI");
                    uiLocked = true;
                }
                owner.update(delta, pendingRemovals);
            }
        }
        // The timer keeps counting down while no pieces are active and is re-rolled only when one
        // exists, so it then fires on the first frame a piece appears.
        restartTimer -= delta;
        if (restartTimer <= 0) {
            if (SpecialSpawner.getActiveSpecials().size > 0) {
                Toid toid = SpecialSpawner.getActiveSpecials().iterator().toArray()
                        .get(MathUtils.random(SpecialSpawner.getActiveSpecials().size - 1));
                if (!toid.isFalling()) {
                    // Only a resting piece restarts, with a second argument between 0.25 and 0.5;
                    // the timer is re-rolled even when the chosen piece was falling.
                    toid.restart(1, 0.25f + MathUtils.random.nextFloat() * 0.25f);
                }
                restartTimer = MathUtils.random.nextFloat() * 5;
            }
        }
        owner.tick(delta);
        if (dropping) {
            // Game over: clear the locked column one piece at a time, then show the result
            if (pendingRow >= 0) {
                if (dropTimer > 0.05) {
                    dropTimer = 0;
                    Toid piece = grid[lockedColumn][pendingRow--];
                    if (piece != null) {
                        piece.explode();
                        piece.spawnBurst();
                        removedSet.add(piece);
                    }
                } else {
                    dropTimer += delta;
                }
            } else if (!landed) {
                // After the column is empty, 1.15 s pass before the score is submitted once and
                // landed is set, which ends this branch.
                if (dropTimer > 1.15) {
                    landed = true;
                    final long highScore = owner.submitScore(elapsedTime, removedCounts);
                    if (GameServices.getSaveData().isAdsEnabled()) {
                        // The ad depends on the returned value: a multiple of 10 gets an
                        // interstitial, else a multiple of 3 a consent request, else a rewarded
                        // ad; e.g. 30 goes to interstitial, 21 to consent, 7 to rewarded.
                        if ((highScore % 10) == 0) {
                            AdManager.getInstance().showInterstitialAd();
                        } else if ((highScore % 3) == 0) {
                            AdManager.getInstance().requestConsent();
                        } else {
                            AdManager.getInstance().showRewardedAd();
                        }
                    }
                    gameOverDialog.show(stage);
                } else {
                    dropTimer += delta;
                }
            }
            // Runs on every game-over frame, taking pieces queued by the drop steps off the grid
            // and spawner; they are not counted because dropping is true.
            removeMatched();
        }
        return inputEnabled;
    }

    /**
     * Writes the cell only; columnHeights is not changed here.
     */
    public static void setCell(int column, int row, Toid toid) {
        grid[column][row] = toid;
    }

    /**
     * Ignored during game over. Passing false clears the flag without hiding the pause menu; true
     * shows the menu on the current stage.
     */
    public void setPaused(boolean pause) {
        if (!dropping) {
            paused = pause;
            if (paused) {
                paused = true;
                pauseMenu.show(stage);
            }
        }
    }

    /**
     * Starts the game-over sequence for the given column and locks the UI so the active piece can
     * no longer move; -1, as findFullColumn returns when no column is full, skips the
     * piece-by-piece clearing.
     */
    public void beginColumnDrop(int column) {
        dropping = true;
        lockedColumn = column;
        if (column == -1) {
            pendingRow = -1;
        } else {
            pendingRow = columnHeights[column];
        }
        dropTimer = 0;
        landed = false;
        Gdx.app.debug(logTag, "Locking UI");
        uiLocked = true;
    }

    /**
     * Returns the lowest-index column whose height reached the cap of 15, or -1.
     */
    public int findFullColumn() {
        for (int a = 0; a < 7; a++) {
            if (columnHeights[a] >= 15) {
                return a;
            }
        }
        return -1;
    }

    /**
     * The set ignores a piece already queued, so repeated marks remove it once.
     */
    public void markForRemoval(Toid toid) {
        removedSet.add(toid);
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }
}
