/*
 * Immutable circle collision shape: a centre point and a radius, set once at construction.
 */
package com.drasarix.bounci;

class CircleShape extends PhysicsShape {
    public final float cx;
    public final float cy;
    public final float radius;

    public CircleShape(float cx, float cy, float radius) {
        this.cx = cx;
        this.cy = cy;
        this.radius = radius;
    }
}
