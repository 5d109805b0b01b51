package com.peltabex.mediation;

/**
 * Stand-in for the ad-mediation SDK's IAPOfferInfo: an accepted in-app purchase offer (nothing reads it).
 */
public class IAPOfferInfo {
}
