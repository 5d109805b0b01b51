package com.peltabex.mediation;

import com.peltabex.mediation.player.Player;

import java.util.ArrayList;
import java.util.Date;

/**
 * Stand-in for the ad-mediation SDK's FuseSDKListener: the callbacks FuseSDK makes to the app.
 */
public interface FuseSDKListener {
    void IAPOfferAcceptedWithObject(IAPOfferInfo offerInfo);

    void accountLoginComplete(int playerIndex, String facebookToken);

    void accountLoginError(String facebookToken, FuseError error);

    void adAvailabilityResponse(boolean available, String tag, int errorCode);

    void adFailedToDisplay();

    void adWillClose();

    void didReceiveGCMRegistrationToken(String token);

    void friendAccepted(String playerId, FuseError error);

    void friendAdded(String playerId, FuseError error);

    void friendRejected(String playerId, FuseError error);

    void friendRemoved(String playerId, FuseError error);

    void friendsListError(FuseError error);

    void friendsListUpdated(ArrayList<Player> players);

    void friendsMigrated(String playerId, FuseError error);

    void gameConfigurationReceived();

    void handleAdClickWithUrl(String url);

    void notificationAction(String playerId);

    void notificationWillClose();

    void purchaseVerification(int status, String productId, String itemName);

    void rewardedAdCompleteWithObject(RewardedInfo rewardObject);

    void sessionLoginError(FuseError error);

    void sessionStartReceived();

    void timeUpdated(Date date);

    void virtualGoodsOfferAcceptedWithObject(VGOfferInfo offerObject);

    void adDidShow(int adType, int sessionAdIndex);

    void adDeclined();
}
