/*
 * Holds one permission name string as a nested constant.
 */
package com.peltabex.android.mediation;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="example.game.permission.C2D_MESSAGE";
    }
}
