package com.peltabex.mediation;

/**
 * Stand-in for the ad-mediation SDK's FuseSDKListener: the callbacks FuseSDK makes to the app.
 */
public interface FuseSDKListener {
    void adAvailabilityResponse(boolean available, String tag, int errorCode);

    void adFailedToDisplay();

    void adWillClose();

    void rewardedAdCompleteWithObject(RewardedInfo rewardObject);

    void sessionLoginError(FuseError error);

    void sessionStartReceived();

    void adDidShow(int adType, int sessionAdIndex);
}
