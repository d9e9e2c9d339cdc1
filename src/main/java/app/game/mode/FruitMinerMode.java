/*
 * Runs a level-based variant of the marathon rules. Each level starts with a 7 by 7 grid of pieces
 * that is planned in advance and then dropped one cell at a time. start resets the base mode and
 * calls fillGrid to plan the cells. While filling, tick spawns one planned cell every 0.05
 * seconds, and update returns 0 until the last cell is placed. Levels advance only when
 * levelUpPending is set, by triggerLevelUp or by an exploded special that can chain; update then
 * pays the level bonus, resets the board and plans the next grid.
 */
package app.game.mode;

import app.core.GameConfig;
import app.core.GameServices;
import app.board.BoardRenderer;
import app.board.PlayScreen;
import app.effects.special.SpecialSpawner;
import app.effects.special.Toid;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.melriza.prismatoids.game.animations.FallingIcon;
import com.melriza.prismatoids.game.animations.MatchHint;
import com.melriza.prismatoids.game.animations.RisingSprite;

public class FruitMinerMode extends MarathonMode {

    /**
     * Advances by one per level and wraps to 0 at the length of GameConfig.fruitNames. It is
     * passed to the level-up and match-hint animations, separately from the fruit type that
     * fillGrid derives from the level.
     */
    short fruitIndex;
    private static String TAG = PlayScreen.class.toString();
    private PlayScreen board;
    private float delayTimer;
    private int levelBonus;
    /**
     * While true, update does nothing and tick spawns planned cells; fillGrid sets it and tick
     * clears it after the 49th cell.
     */
    boolean filling = true;
    private boolean levelUpPending;
    /**
     * Planned piece types for the next grid. The fruit cell at column 3, row 0 holds a fruit
     * index; every other cell holds a shape index.
     */
    private short[][] fruitGrid;
    /**
     * fillRow and fillCol serve both as the loop counters in fillGrid and as tick's cursor over
     * the planned grid, indexed as fruitGrid[fillCol][fillRow].
     */
    private int fillRow = 0;
    private int fillCol = 0;

    /**
     * Plans every cell of a new grid, column by column within each row. It leaves the cursor at
     * the first cell with filling on, so tick can start dropping them.
     */
    private void fillGrid() {
        fruitGrid = new short[7][7];
        for (fillRow = 0; fillRow < 7; fillRow++) {
            for (fillCol = 0; fillCol < 7; fillCol++) {
                boolean validNumber = false;
                short randInt = 0;
                while (!validNumber) {
                    if (fillCol == 3 && fillRow == 0) {
                        // The fruit cell takes its type from the current level.
                        int index = ((MarathonMode) board.getOwner()).level
                                % GameConfig.fruitNames.length - 1;
                        // With 5 fruit names, level 1 gives 1 % 5 - 1 = 0, and level 5 gives -1,
                        // which wraps to 4, the last fruit.
                        if (index < 0)
                            index = GameConfig.fruitNames.length - 1;
                        randInt = (short) index;
                        validNumber = true;
                    } else {
                        // Pick a number, rejecting it if it repeats a neighbour.
                        randInt = (short) MathUtils.random(GameConfig.shapeNames.length - 1);
                        validNumber = true;
                        if (fillRow > 0) {
                            // Rejects a value equal to the cell up-left, straight up or up-right
                            // in the previous row, or to its left in the same row, and the while
                            // loop draws again. The fruit cell skips these checks.
                            if (fillCol > 0 && fruitGrid[fillCol - 1][fillRow - 1] == randInt)
                                validNumber = false;
                            else if (fruitGrid[fillCol][fillRow - 1] == randInt)
                                validNumber = false;
                            else if (fillCol < 6
                                    && fruitGrid[fillCol + 1][fillRow - 1] == randInt)
                                validNumber = false;
                        }
                        if (fillCol > 0 && fruitGrid[fillCol - 1][fillRow] == randInt)
                            validNumber = false;
                    }
                }
                fruitGrid[fillCol][fillRow] = randInt;
            }
        }
        // The loops leave both counters at 7, so they are reset here for tick to start at the
        // first cell.
        fillRow = 0;
        fillCol = 0;
        filling = true;
        levelUpPending = false;
    }

    @Override
    public void start(PlayScreen board) {
        super.start(board);
        this.board = board;
        delayTimer = 0;
        levelBonus = 1000;
        fruitIndex = 0;
        fillGrid();
    }

    @Override
    public long getBestLevel() {
        return GameServices.getSaveData().getMinerBestLevel();
    }

    public void triggerLevelUp() {
        levelUpPending = true;
    }

    @Override
    public int update(float delta, Array<Toid> matched) {
        int scoreBonus = 0;
        if (filling) {
            return 0;
        }
        // NEW LEVEL
        if (levelUpPending) {
            // Each level grants levelBonus, which grows by 1.65 each level.
            score += levelBonus;
            // The compound assignment truncates back to int: 1000 becomes 1650, then 2722.
            levelBonus *= 1.65f;
            Gdx.app.debug(TAG, "LEVEL UP!! --> " + level);
            board.setSpeed(board.getSpeed() * 1.165F);
            BoardRenderer.getInstance().addAnimation(new RisingSprite());
            // The animation gets the fruit index of the level just finished, before it is advanced
            // below.
            BoardRenderer.getInstance().addAnimation(new FallingIcon(fruitIndex));
            level++;
            fruitIndex++;
            if (fruitIndex >= GameConfig.fruitNames.length)
                fruitIndex = 0;
            // Start a new level
            board.resetBoard();
            // After resetBoard, which makes only the level 1 specials available.
            SpecialSpawner.loadAvailable(level);
            // fillGrid turns filling back on, so update returns 0 until tick has dropped the new
            // grid.
            fillGrid();
            fillCol = 0;
            fillRow = 0;
        } else if (SpecialSpawner.getActiveSpecial() != null
                && !SpecialSpawner.getActiveSpecial().isFalling()) {
            boolean explode = SpecialSpawner.getActiveSpecial().activate(delta);
            if (explode)
                SpecialSpawner.clearActiveSpecial();
            for (Toid special : SpecialSpawner.getActiveSpecials()) {
                if (special.isExploded()) {
                    board.markForRemoval(special);
                    // An exploded special that can chain queues a level-up for a later update
                    // call.
                    if (special.canChain())
                        levelUpPending = true;
                }
            }
            board.removeMatched();
            board.unlockUi();
        } else if (SpecialSpawner.getActiveSpecial() == null) {
            if (matched.size != 0) {
                resolveMatches(matched);
            } else {
                // SCORE
                scoreBonus += pendingScore;
                score += scoreBonus;
                checkRewards();
                pendingScore = 0;
                chainCount = 0;
                Gdx.app.debug(TAG, levelUpPending + " Fruit: "
                        + SpecialSpawner.getCurrentFruit());
                // A full column starts a drop. Otherwise a new special is picked only once
                // delayTimer has run out, which holds the first pick back for 2.5 seconds after a
                // grid is filled.
                int column = board.findFullColumn();
                if (column >= 0)
                    board.beginColumnDrop(column);
                else {
                    if (delayTimer <= 0) {
                        refillBoard();
                    }
                }
            }
        }
        return scoreBonus;
    }

    @Override
    public long submitScore(float gameDuration, int[] removedCounts) {
        GameServices.getSaveData().recordMinerPlay(
                score, level, gameDuration, removedCounts, maxChain);
        GameServices.getSaveData().addCreditsFromPoints(score);
        return GameServices.getSaveData().getMinerBestLevel();
    }

    @Override
    public long getBestScore() {
        return  GameServices.getSaveData().getMinerBestScore();
    }

    @Override
    public void tick(float delta) {
        if (filling) {
            if (delayTimer <= 0) {
                // Spawns one planned cell each time the timer runs out, so a full 49-cell grid
                // takes about 2.45 seconds.
                delayTimer = 0.05f;
                if (fillRow == 0 && fillCol == 3) {
                    // The fruit cell
                    SpecialSpawner.spawnFruit(
                            fillCol, 18,
                            500.0F, fruitGrid[fillCol][fillRow],
                            this);
                } else
                    SpecialSpawner.spawnSpecial(
                            fillCol, 18, 500.0F,
                            fruitGrid[fillCol][fillRow]);
                fillCol++;
                if (fillCol >= 7) {
                    fillCol = 0;
                    fillRow++;
                }
                // After the last row, shows the hint, hands control back to update, unlocks the UI
                // and sets the 2.5 second pause before refillBoard can run.
                if (fillRow == 7) {
                    BoardRenderer.getInstance().addAnimation(
                            new MatchHint(fruitIndex));
                    filling = false;
                    board.unlockUi();
                    delayTimer = 2.5f;
                }
            }
        }
        // Counts down both the per-cell spawn delay and the pause after filling.
        if (delayTimer > 0)
            delayTimer -= delta;
    }

    @Override
    public String getName() {
        return "Fruit Miner Mode";
    }
}
