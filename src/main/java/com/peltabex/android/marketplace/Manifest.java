package com.peltabex.android.marketplace;

/**
 * Permission name a receiver of C2D messages must hold.
 */
public final class Manifest {
    public static final class permission {
        /** Allows an application to receive C2D messaging. */
        public static final String C2D_MESSAGE = "air.au.com.metro.BribeRiaToDie2.permission.C2D_MESSAGE";
    }
}
