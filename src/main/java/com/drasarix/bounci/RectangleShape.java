package com.drasarix.bounci;

/**
 * Immutable axis-aligned rectangle collision shape, given by its four edges, which are fixed once
 * it is constructed.
 */
class RectangleShape extends PhysicsShape {
    public final float left;
    public final float top;
    public final float right;
    public final float bottom;

    public RectangleShape(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
