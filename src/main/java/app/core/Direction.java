package app.core;

/**
 * Line directions searched for matches on the [column][row] grid, row 0 at the bottom.
 */
public enum Direction {
    VERTICAL(0, 1),
    HORIZONTAL(1, 0),
    /**
     * With row 0 at the bottom, ASCENDING steps up and right and DESCENDING steps down and right.
     */
    ASCENDING(1, 1),
    DESCENDING(1, -1);

    private final int stepX;
    private final int stepY;

    Direction(int stepX, int stepY) {
        this.stepX = stepX;
        this.stepY = stepY;
    }

    public int getStepX() {
        return stepX;
    }

    public int getStepY() {
        return stepY;
    }
}
