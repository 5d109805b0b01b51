package com.peltabex.mediation;

/**
 * Stand-in for the ad-mediation SDK's FuseError: why a call to its servers failed.
 */
public enum FuseError {
    NOT_CONNECTED
}
