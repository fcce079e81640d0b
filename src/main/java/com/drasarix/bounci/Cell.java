package com.drasarix.bounci;

import android.graphics.Canvas;

/**
 * A board cell. Subclasses build their collision shape in setPosition.
 */
abstract class Cell implements PhysicsObject {
    protected final int blockSize;
    protected int x;
    protected int y;

    public Cell(int blockSize) {
        this.blockSize = blockSize;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Called when the cell reaches the last row. Returns true if it may be removed.
     */
    public abstract boolean clear(Effects effects);

    /**
     * Called when a ball hits the cell. Returns true if the cell breaks.
     */
    public abstract boolean hit(Effects effects, Scoreboard scoreboard);

    public abstract void render(Canvas canvas);

    @Override
    public boolean isSolid() {
        return true;
    }
}
