/*
 * Implements the base scoring and level rules that the other modes extend. update is in one of
 * three states: a special that has landed is advanced with activate, a batch of matched pieces is
 * scored by resolveMatches, or, with nothing matched, pending points are committed. The commit
 * step also checks rewards and level-ups, then either drops a full column or picks a new special.
 * resolveMatches scans each matched piece in four directions with scoreLine, using the shared
 * static maps to skip pieces already counted on a line. pendingScore and chainCount carry over
 * between update calls until the commit step clears them.
 */
package app.game.mode;

import app.core.AppScreen;
import app.core.Direction;
import app.core.GameServices;
import app.board.BoardRenderer;
import app.board.PlayScreen;
import app.effects.special.SpecialSpawner;
import app.effects.special.Toid;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.melriza.prismatoids.game.animations.RewardAnimation;
import com.melriza.prismatoids.game.animations.RisingSprite;

import java.util.HashMap;
import java.util.Map;

public class MarathonMode implements GameMode {

    private static String TAG = PlayScreen.class.toString();
    /**
     * Static and shared by every instance; resolveMatches refills them on each call. Each maps an
     * unexploded matched piece to whether a line in that direction has already covered it.
     */
    private static Map<Toid, Boolean> verticalMatched = new HashMap<Toid, Boolean>();
    private static Map<Toid, Boolean> horizontalMatched = new HashMap<Toid, Boolean>();
    private static Map<Toid, Boolean> descendingMatched = new HashMap<Toid, Boolean>();
    private static Map<Toid, Boolean> ascendingMatched = new HashMap<Toid, Boolean>();
    /**
     * Also shared; the same four reward animations are queued again each time a tier is reached.
     */
    private static final RewardAnimation rewardLow = new RewardAnimation(1);
    private static final RewardAnimation rewardMid = new RewardAnimation(2);
    private static final RewardAnimation rewardHigh = new RewardAnimation(3);
    private static final RewardAnimation rewardMax = new RewardAnimation(4);
    private PlayScreen board;
    protected long score;
    protected int level;
    /**
     * Score needed for the next level; it starts at 1000 and is scaled by 1.65 on each level-up.
     */
    private int nextLevelScore;
    /**
     * Number of lines of three or more scored within one resolveMatches call; it sets the combo
     * multiplier.
     */
    private int comboCount = 0;
    /**
     * Counts consecutive resolveMatches calls that scored points before the commit step; it drives
     * the chain bonus and maxChain.
     */
    protected int chainCount = 0;
    protected int maxChain = 0;
    /**
     * Points earned by matches but not yet added to score; checkRewards reads it before update
     * clears it.
     */
    protected int pendingScore = 0;
    /**
     * Scratch list that scoreLine reuses for the pieces of the line being scanned.
     */
    private Array<Toid> selectedGems = new Array<Toid>();

    @Override
    public void start(PlayScreen board) {
        this.board = board;
        score = 0;
        level = 1;
        comboCount = 0;
        chainCount = 0;
        maxChain = 0;
        pendingScore = 0;
        nextLevelScore = 1000;
        selectedGems.clear();
    }

    @Override
    public long getBestLevel() {
        return GameServices.getSaveData().getMarBestLevel();
    }

    /**
     * Must run before pendingScore and chainCount are cleared, since it records the longest chain
     * and picks a reward tier from the pending points. Below 300, nothing is queued; for example,
     * 650 pending points queue the mid reward.
     */
    protected void checkRewards() {
        if (chainCount > maxChain)
            maxChain = chainCount;
        Gdx.app.debug(TAG, " > Checking for rewards");
        // REWARDS
        if (pendingScore >= 300 && pendingScore < 500) {
            BoardRenderer.getInstance().queueAnimation(rewardLow);
        } else if (pendingScore >= 500 && pendingScore < 700) {
            BoardRenderer.getInstance().queueAnimation(rewardMid);
        } else if (pendingScore >= 700 && pendingScore < 900) {
            BoardRenderer.getInstance().queueAnimation(rewardHigh);
        } else if (pendingScore >= 900) {
            BoardRenderer.getInstance().queueAnimation(rewardMax);
        }
    }

    public int getLevel() {
        return level;
    }

    public long getScore() {
        return score;
    }

    /**
     * Picks the next special at the board's current speed and unlocks the UI; subclasses call it
     * when they refill at their own pace.
     */
    protected void refillBoard() {
        SpecialSpawner.pickSpecial(board.getSpeed());
        board.unlockUi();
    }

    /**
     * Collects the target plus every contiguous piece of the same type, forward and backward along
     * the direction, within the 7 by 15 grid. It marks each found piece so that piece is not
     * rescanned as the start of the same line. A line of 3 or more is exploded, marked for removal
     * and scores 100 * 2^(size - 3): 3 pieces give 100, 4 give 200 and 5 give 400. Fewer than 3
     * score 0 and leave the pieces alone.
     */
    private int scoreLine(Toid target, final Direction direction) {
        int gemType = target.getTypeIndex();
        selectedGems.clear();
        selectedGems.add(target);
        Toid[][] grid = PlayScreen.getGrid();

        int searchX = target.getBaseColumn();
        int searchY = target.getRow();
        int points = 0;
        // Search forward along the direction
        boolean searching = true;
        while (searching) {
            searchX += direction.getStepX();
            searchY += direction.getStepY();
            if (searchX >= 0 && searchX < 7
                    && searchY >= 0 && searchY < 15
                    && grid[searchX][searchY] != null
                    && grid[searchX][searchY].getTypeIndex() == gemType) {
                selectedGems.add(grid[searchX][searchY]);
                markMatched(grid[searchX][searchY], direction);
            } else {
                searching = false;
            }
        }
        searchX = target.getBaseColumn();
        searchY = target.getRow();
        // Search backward along the direction
        searching = true;
        while (searching) {
            searchX -= direction.getStepX();
            searchY -= direction.getStepY();
            if (searchX >= 0 && searchX < 7
                    && searchY >= 0 && searchY < 15
                    && grid[searchX][searchY] != null
                    && grid[searchX][searchY].getTypeIndex() == gemType) {
                selectedGems.add(grid[searchX][searchY]);
                markMatched(grid[searchX][searchY], direction);
            } else {
                searching = false;
            }
        }
        if (selectedGems.size >= 3) {
            Gdx.app.debug(TAG, "Matched " + selectedGems.size);
            points = (int) (100 * Math.pow(2, selectedGems.size - 3));
            for (Toid gem : selectedGems) {
                AppScreen.getInstance().playScoreSound();
                gem.spawnBurst();
                gem.explode();
                board.markForRemoval(gem);
            }
            // Each scored line, in any direction, raises the combo count for this resolveMatches
            // call.
            comboCount++;
        }
        return points;
    }

    @Override
    public int update(float delta, Array<Toid> matched) {
        int scoreBonus = 0;
        // When a special exists but is still falling, neither branch runs and nothing changes this
        // frame.
        if (SpecialSpawner.getActiveSpecial() != null
                && !SpecialSpawner.getActiveSpecial().isFalling()) {
            // activate runs once per update with the frame delta, and a true result clears the
            // active special. Any special in the active list that has exploded is then removed
            // from the board.
            boolean explode = SpecialSpawner.getActiveSpecial().activate(delta);
            if (explode)
                SpecialSpawner.clearActiveSpecial();
            for (Toid special : SpecialSpawner.getActiveSpecials()) {
                if (special.isExploded()) {
                    board.markForRemoval(special);
                }
            }
            board.removeMatched();
            board.unlockUi();
        } else if (SpecialSpawner.getActiveSpecial() == null) {
            if (matched.size != 0)
                resolveMatches(matched);
            else {
                // SCORE
                scoreBonus += pendingScore;
                if (pendingScore > 0)
                    Gdx.app.debug(TAG, "SCORE:  " + score + " ( + "
                            + pendingScore + " ) ");
                score += scoreBonus;
                checkRewards();
                pendingScore = 0;
                chainCount = 0;
                // Check for level completion.
                if (score > nextLevelScore) {
                    level++;
                    nextLevelScore *= 1.65f;
                    BoardRenderer.getInstance().addAnimation(new RisingSprite());
                    board.setSpeed(board.getSpeed() * 1.165F);
                    Gdx.app.debug(TAG, "LEVEL UP!! --> " + level
                            + ". Next level @ " + nextLevelScore + " points.");
                    SpecialSpawner.loadAvailable(level);
                }
                // A full column takes priority over picking a new special.
                int column = board.findFullColumn();
                if (column >= 0)
                    board.beginColumnDrop(column);
                else {
                    SpecialSpawner.pickSpecial(board.getSpeed());
                    board.unlockUi();
                }
            }
        }
        return scoreBonus;
    }

    @Override
    public long submitScore(float gameDuration, int[] removedCounts) {
        GameServices.getSaveData().recordMarPlay(
                score, level, gameDuration, removedCounts, maxChain);
        GameServices.getSaveData().addCreditsFromPoints(score);
        // Returns the saved best level after this play has been recorded.
        return GameServices.getSaveData().getMarBestLevel();
    }

    @Override
    public long getBestScore() {
        return GameServices.getSaveData().getMarBestScore();
    }

    /**
     * Resets the combo count and the four direction maps, then scans each unexploded matched piece
     * in all four directions. A piece already taken into a line in one direction is skipped as a
     * starting point for that direction only. Returns the raw line points before any bonus, while
     * pendingScore gets the bonus-adjusted total.
     */
    protected int resolveMatches(Array<Toid> matched) {
        int matchPoints = 0;
        comboCount = 0;
        verticalMatched.clear();
        horizontalMatched.clear();
        ascendingMatched.clear();
        descendingMatched.clear();
        // Exploded pieces are left out, so they never start a scan.
        for (Toid b : matched) {
            if (!b.isExploded()) {
                verticalMatched.put(b, false);
                horizontalMatched.put(b, false);
                ascendingMatched.put(b, false);
                descendingMatched.put(b, false);
            }
        }
        // Check the vertical lines for matches
        for (Toid b : verticalMatched.keySet()) {
            // scoreLine only updates keys already in the map, so the key set stays fixed while it
            // is iterated here.
            if (!verticalMatched.get(b))
                matchPoints += scoreLine(b, Direction.VERTICAL);
            b.clearMark();
        }
        // Check horizontal lines for matches
        for (Toid b : horizontalMatched.keySet()) {
            if (!horizontalMatched.get(b))
                matchPoints += scoreLine(b, Direction.HORIZONTAL);
            b.clearMark();
        }
        // Check ascending lines for matches
        for (Toid b : ascendingMatched.keySet()) {
            if (!ascendingMatched.get(b))
                matchPoints += scoreLine(b, Direction.ASCENDING);
            b.clearMark();
        }
        // Check descending lines for matches
        for (Toid b : descendingMatched.keySet()) {
            if (!descendingMatched.get(b))
                matchPoints += scoreLine(b, Direction.DESCENDING);
            b.clearMark();
        }
        board.removeMatched();
        // Combo bonuses
        float comboMultiplier = 1;
        if (comboCount > 1) {
            // Two lines give a multiplier of 2.5 and three give 5; a single line keeps 1.
            comboMultiplier = (comboCount - 1) * 2.5f;
            Gdx.app.debug(TAG, " COMBO! Multiplier = " + comboMultiplier);
        }
        // Chain bonuses
        if (matchPoints > 0)
            chainCount++;
        final int chainBonus = 250;
        int chainPoints = 0;
        // The first scoring pass of a chain earns no bonus; the second adds 250 and the third 500.
        if (matchPoints > 0 && chainCount > 1) {
            chainPoints = (chainCount - 1) * chainBonus;
            Gdx.app.debug(TAG, " Chain Reaction! Bonus = " + chainPoints);
        }
        // ACTUAL GAIN
        pendingScore = (int) (matchPoints * comboMultiplier + chainPoints + pendingScore);
        return matchPoints;
    }

    /**
     * Only flags pieces already in that direction's map, which leaves out exploded pieces and
     * pieces outside the matched batch.
     */
    private void markMatched(Toid matched, Direction direction) {
        switch (direction) {
            case VERTICAL:
                if (verticalMatched.containsKey(matched))
                    verticalMatched.put(matched, true);
                break;
            case HORIZONTAL:
                if (horizontalMatched.containsKey(matched))
                    horizontalMatched.put(matched, true);
                break;
            case ASCENDING:
                if (ascendingMatched.containsKey(matched))
                    ascendingMatched.put(matched, true);
                break;
            case DESCENDING:
                if (descendingMatched.containsKey(matched))
                    descendingMatched.put(matched, true);
                break;
        }
    }

    @Override
    public void tick(float delta) {
    }

    @Override
    public void render(SpriteBatch batch) {
    }

    @Override
    public String getName() {
        return "Marathon Mode";
    }
}
