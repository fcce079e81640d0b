/*
 * Contract for anything the physics code handles: a shape for its geometry and a solid flag.
 */
package com.drasarix.bounci;

public interface PhysicsObject {
    PhysicsShape getShape();
    boolean isSolid();
}
