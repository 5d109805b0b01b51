package com.peltabex.mediation.player;

/**
 * Stand-in for the ad-mediation SDK's Player: a friend in a friends list (nothing reads it).
 */
public class Player {
}
