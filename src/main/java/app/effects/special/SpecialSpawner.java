/*
 * Chooses, spawns and tracks the special toids that drop onto the board. Each special type has a
 * primary and a backup prototype; pickSpecial moves the queued special to current and queues a new
 * one, chosen by weight among the types unlocked by loadAvailable. Plain toids come from a pool
 * and go back to it when removed, while the specials set holds the specials and spawned toids
 * still in play. reset must run before resetForLevel, because only reset creates the prototypes.
 */
package app.effects.special;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Pool;

import java.util.ArrayList;

import app.core.GameConfig;
import app.game.mode.FruitMinerMode;
import app.board.PlayScreen;

public class SpecialSpawner {

    private static FruitToid currentFruit;

    private static Toid currentSpecial;
    private static Toid nextSpecial;
    private static String TAG = SpecialSpawner.class.toString();

    private static Pool<Toid> specialPool = new Pool<Toid>() {
        @Override
        protected Toid newObject() {
            return new Toid();
        }
    };

    private static ObjectSet<Toid> specials = new ObjectSet<Toid>(100);
    private static ArrayList<Integer> availableIndices = new ArrayList<Integer>();
    private static ArrayList<Float> availableWeights = new ArrayList<Float>();

    private static float totalWeight = 0;

    /**
     * Indexed like GameConfig.specialNames and filled by reset.
     */
    private static Toid[] specialPrototypes = new Toid[GameConfig.specialNames.length];
    private static Toid[] specialBackupPrototypes = new Toid[GameConfig.specialNames.length];

    public static void clearPool() {
        specialPool.clear();
    }

    public static Toid getActiveSpecial() {
        return currentSpecial;
    }

    public static FruitToid getCurrentFruit() {
        return currentFruit;
    }

    public static Toid getPendingSpecial() {
        return nextSpecial;
    }

    public static ObjectSet<Toid> getActiveSpecials() {
        return specials;
    }

    public static void reset() {
        for (Toid o : specials) {
            if (!o.isSpecial() && !o.canChain())
                specialPool.free(o);
        }
        specials.clear();
        currentSpecial = null;
        nextSpecial = null;

        // Level 1 unlocks only index 0, the only entry whose specialLevels value is 1.
        loadAvailable(1);

        specialPrototypes[0] = new VertTriSpecial();
        specialBackupPrototypes[0] = new VertTriSpecial();
        specialPrototypes[1] = new HorizTriToid();
        specialBackupPrototypes[1] = new HorizTriToid();
        specialPrototypes[2] = new BombToid();
        specialBackupPrototypes[2] = new BombToid();
        specialPrototypes[3] = new RandomSpecialToid();
        specialBackupPrototypes[3] = new RandomSpecialToid();
        specialPrototypes[4] = new SuperBombToid();
        specialBackupPrototypes[4] = new SuperBombToid();
        specialPrototypes[5] = new Annihilator();
        specialBackupPrototypes[5] = new Annihilator();
        specialPrototypes[6] = new Blaster();
        specialBackupPrototypes[6] = new Blaster();

        // With nextSpecial cleared, this leaves no current special and queues the first one.
        pickSpecial(GameConfig.unitSize);
    }

    public static void resetForLevel() {
        for (Toid o : specials) {
            if (!o.isSpecial() && !o.canChain())
                specialPool.free(o);
        }
        specials.clear();
        currentSpecial = null;
        nextSpecial = null;

        for (int i = 0; i < GameConfig.specialNames.length; i++) {
            // Clearing animating makes each primary prototype selectable again.
            specialPrototypes[i].animating = false;
            specialBackupPrototypes[i].animating = false;
        }

        loadAvailable(1);

        pickSpecial(GameConfig.unitSize);
    }

    public static void clearActiveSpecial() {
        currentSpecial = null;
    }

    public static void pickSpecial(float speed) {
        currentSpecial = nextSpecial;
        if (null != currentSpecial)
            specials.add(currentSpecial);
        // MathUtils.random(6) is inclusive, so the column is 0 to 6; the special starts at row 16
        // with shape -1.
        int column = MathUtils.random(6);
        float n = MathUtils.random(totalWeight);
        float cur = 0f;

        // weighted pick among the specials available so far
        for (int i = 0; i < availableWeights.size(); i++) {
            // Walks the cumulative weights until n falls inside an entry's range: at level 3 the
            // weights are 0.45, 0.45 and 0.035 (total 0.935), so n = 0.5 passes the first range,
            // which ends at 0.45, and picks the second, horiztri.
            if (cur < n && (availableWeights.get(i) + cur) >= n) {
                int index = availableIndices.get(i);
                Toid p = specialPrototypes[index];
                // the primary prototype is still in play, use its twin
                if (p.animating) {
                    p = specialBackupPrototypes[index];
                }
                // VertTriSpecial.spawn returns the prototype itself, so the queued special is that
                // prototype instance.
                nextSpecial = p.spawn(column, 16, speed, -1);
                return;
            }

            cur += availableWeights.get(i);
        }
    }

    public static void removeSpecial(Toid special) {
        specials.remove(special);
        if (!special.isSpecial() && !special.canChain())
            specialPool.free(special);
    }

    public static void replaceSpecial(Toid oldToid, float speed, int shape) {
        // The plain replacement toid takes the old toid's cell; the old one leaves the set but is
        // not returned to the pool.
        spawnSpecial(oldToid.column, oldToid.row, speed, shape);
        specials.remove(oldToid);
    }

    public static void loadAvailable(int level) {
        availableIndices.clear();
        availableWeights.clear();
        totalWeight = 0f;
        int i = 0;
        for (int l : GameConfig.specialLevels) {
            // A special unlocks once its level entry is at or below the given level, and its
            // weight is added to the total that pickSpecial draws from.
            if (l <= level) {
                availableIndices.add(i);
                availableWeights.add(GameConfig.specialWeights[i]);
                totalWeight += GameConfig.specialWeights[i];
                Gdx.app.debug(TAG, "Special available: " + GameConfig.specialNames[i]);
            }
            i++;
        }
    }

    public static void spawnSpecial(int col, int row, float speed, int shape) {
        Toid t = specialPool.obtain().spawn(col, row, speed, shape);
        // A speed of 0 places the toid at once: it lands on the row's y, joins the pending list
        // and fills its grid cell.
        if (0.0f == speed) {
            t.landOn(PlayScreen.getRowY(row));
            PlayScreen.addPending(t);
            PlayScreen.setCell(col, row, t);
        }
        specials.add(t);
    }

    public static void spawnFruit(int col, int row, float speed, int shape, FruitMinerMode mode) {
        // Fruit toids are created fresh instead of pooled, and the newest one is kept as the
        // current fruit.
        FruitToid t = new FruitToid(mode);
        currentFruit = t;
        t.spawn(col, row, speed, shape);
        if (0.0f == speed) {
            t.landOn(PlayScreen.getRowY(row));
            PlayScreen.addPending(t);
            PlayScreen.setCell(col, row, t);
        }
        specials.add(t);
    }

}
