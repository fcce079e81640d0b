/*
 * Fixed ground at height y that hands the physics code a RectangleShape built once from y and the
 * width, and reports itself as not solid.
 */
package com.drasarix.bounci;

public class Ground implements PhysicsObject {
    private final int y;
    private final RectangleShape rect;

    public Ground(int y, int width){
        this.y = y;
        rect = new RectangleShape(0, y, width, y);
    }

    public int getY(){
        return y;
    }


    @Override
    public PhysicsShape getShape() {
        return rect;
    }

    @Override
    public boolean isSolid() {
        return false;
    }
}
