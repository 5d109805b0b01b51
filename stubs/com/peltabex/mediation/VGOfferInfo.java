package com.peltabex.mediation;

/**
 * Stand-in for the ad-mediation SDK's VGOfferInfo: an accepted virtual-goods offer (nothing reads it).
 */
public class VGOfferInfo {
}
