/*
 * Empty base type for shapes; Ground returns its RectangleShape through it.
 */
package com.drasarix.bounci;

class PhysicsShape {
}
