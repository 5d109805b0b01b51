/*
 * Holds the C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.adcolony.adcolonysdk;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "air.au.com.metro.BribeRiaToDie2.permission.C2D_MESSAGE";
    }
}
