/*
 * Holds a permission name string constant as Manifest.permission.
 */
package com.peltabex.mediation.builds.core;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "air.au.com.metro.BribeRiaToDie2.permission.C2D_MESSAGE";
	}
}
