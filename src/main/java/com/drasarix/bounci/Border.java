/*
 * A solid rectangle around the play area; Ball's inner-offset edge tests make balls bounce off it
 * from inside.
 */
package com.drasarix.bounci;

public class Border implements PhysicsObject {

    public Border(float left, float top, float right, float bottom) {
        rect = new RectangleShape(left, top, right, bottom);
    }

    @Override
    public PhysicsShape getShape() {
        return rect;
    }

    @Override
    public boolean isSolid() {
        return true;
    }

    private final RectangleShape rect;
}
