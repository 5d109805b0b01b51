/*
 * Receives the internal mediation SDK's callbacks for one init attempt and routes the few that are
 * used. Ad availability, ad shown, failed display, close and rewarded completion go to
 * MediationContentMediator. Session login error and session start go back to the owning Mediation,
 * which retries or finishes initialization. Every other callback in the interface has an empty
 * body and does nothing.
 */
package com.peltabex.android.mediation.internal;

import android.support.annotation.NonNull;

import com.peltabex.android.mediation.internal.content.MediationContentMediator;
import com.peltabex.mediation.FuseError;
import com.peltabex.mediation.FuseSDKListener;
import com.peltabex.mediation.IAPOfferInfo;
import com.peltabex.mediation.RewardedInfo;
import com.peltabex.mediation.VGOfferInfo;
import com.peltabex.mediation.player.Player;

import java.util.ArrayList;
import java.util.Date;

public class MediationListenerImpl implements FuseSDKListener {

    private Mediation mPartner;
    private MediationContentMediator mMediator;

    /**
     * Package-private; Mediation.createInternalListener makes one of these for each init attempt.
     */
    MediationListenerImpl(Mediation partner, MediationContentMediator mediator) {
        mPartner = partner;
        mMediator = mediator;
    }

    public void IAPOfferAcceptedWithObject(IAPOfferInfo offerInfo) {

    }

    public void accountLoginComplete(int playerIndex, String facebookToken) {

    }

    public void accountLoginError(String facebookToken, FuseError error) {

    }

    /**
     * The arguments pass through unchanged, so the mediator sees the SDK's own tag and error code.
     */
    public void adAvailabilityResponse(boolean available, String tag, int errorCode) {
        mMediator.onAdAvailabilityResponse(available, tag, errorCode);
    }
    public void adFailedToDisplay() {
        mMediator.onAdFailedToDisplay();
    }

    public void adWillClose() {
        mMediator.onAdWillClose();
    }

    public void didReceiveGCMRegistrationToken(String token) {

    }

    public void friendAccepted(String playerId, FuseError error) {

    }

    public void friendAdded(String playerId, FuseError error) {

    }

    public void friendRejected(String playerId, FuseError error) {

    }

    public void friendRemoved(String playerId, FuseError error) {

    }

    public void friendsListError(FuseError error) {

    }

    public void friendsListUpdated(ArrayList<Player> players) {

    }

    public void friendsMigrated(String playerId, FuseError error) {

    }

    public void gameConfigurationReceived() {

    }

    public void handleAdClickWithUrl(@NonNull String url) {

    }

    public void notificationAction(String playerId) {

    }

    public void notificationWillClose() {

    }

    public void purchaseVerification(int status, String productId, String itemName) {

    }

    /**
     * The RewardedInfo is dropped; the mediator learns only that a rewarded ad completed.
     */
    public void rewardedAdCompleteWithObject(RewardedInfo rewardObject) {
        mMediator.onRewardedAdCompleteWithObject();
    }

    public void sessionLoginError(FuseError error) {
        // Calls the synchronized Mediation method, which clears the pending flag and may send
        // another init request.
        mPartner.onSessionLoginError(error);
    }

    public void sessionStartReceived() {
        // Completes initialization on the Mediation side, after which it ignores further
        // configuration.
        mPartner.onSessionStartReceived();
    }

    public void timeUpdated(Date date) {

    }

    public void virtualGoodsOfferAcceptedWithObject(VGOfferInfo offerObject) {

    }

    public void adDidShow(int adType, int sessionAdIndex) {
        // The ad type and session index are not forwarded; the mediator learns only that an ad
        // showed.
        mMediator.onAdDidShow();
    }

    public void adDeclined() {

    }
    
}
