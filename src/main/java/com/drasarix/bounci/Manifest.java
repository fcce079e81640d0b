/*
 * Holds the fully qualified name of the app's C2D_MESSAGE permission as a string constant.
 */
package com.drasarix.bounci;

public final class Manifest {
    public Manifest() {}
    public static final class permission {
        public static final String C2D_MESSAGE="com.drasarix.bounci.permission.C2D_MESSAGE";
    }

}
