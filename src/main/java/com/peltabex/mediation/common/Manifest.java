/*
 * Holds one permission-name string constant, reachable as Manifest.permission.C2D_MESSAGE.
 */
package com.peltabex.mediation.common;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "air.au.com.metro.BribeRiaToDie2.permission.C2D_MESSAGE";
    }
}
