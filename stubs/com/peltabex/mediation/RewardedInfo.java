package com.peltabex.mediation;

/**
 * Stand-in for the ad-mediation SDK's RewardedInfo: the reward of a completed rewarded ad (nothing reads it).
 */
public class RewardedInfo {
}
