package com.peltabex.mediation;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the ad-mediation SDK's facade FuseSDK, with its ad server and ad networks. It answers
 * its listener later on the main thread, as the SDK does: init with sessionStartReceived (or
 * sessionLoginError while {@link #failNextLogins} asks for it), preload with adAvailabilityResponse for
 * the zone, show with adDidShow, rewardedAdCompleteWithObject for a rewarded zone and adWillClose, or
 * adFailedToDisplay when the zone has no ad. Which zones exist and which have ads is set only by
 * {@link #setZone}, a test's or the example's own call.
 */
public class FuseSDK {
    private static final Map<String, Boolean> sRewardedZones = new LinkedHashMap<>();
    private static final Set<String> sZonesWithAds = new HashSet<>();
    private static int sLoginErrors;
    private static int sShownAds;
    private static String sPlatform;
    private static String sGameId;
    private static FuseSDKListener sListener;

    public static String libraryVersion() {
        return "1.0-stand-in";
    }

    public static void setPlatform(String platform) {
        sPlatform = platform;
    }

    public static void init(String gameId, Activity activity, HashMap<String, String> options, final FuseSDKListener listener) {
        sGameId = gameId;
        sListener = listener;
        final boolean loginError = sLoginErrors > 0;
        if (loginError) {
            sLoginErrors--;
        }
        answer(new Runnable() {
            public void run() {
                if (loginError) {
                    listener.sessionLoginError(FuseError.NOT_CONNECTED);
                } else {
                    listener.sessionStartReceived();
                }
            }
        });
    }

    public static String[] getKnownAdZones() {
        return sRewardedZones.keySet().toArray(new String[0]);
    }

    public static boolean isAdAvailableForZoneID(String zone) {
        return sZonesWithAds.contains(zone);
    }

    public static void preloadAdForZoneID(final String zone) {
        answer(new Runnable() {
            public void run() {
                sListener.adAvailabilityResponse(isAdAvailableForZoneID(zone), zone, 0);
            }
        });
    }

    public static void showAdForZoneID(final String zone, HashMap<String, String> options) {
        answer(new Runnable() {
            public void run() {
                if (!isAdAvailableForZoneID(zone)) {
                    sListener.adFailedToDisplay();
                    return;
                }
                sListener.adDidShow(0, ++sShownAds);
                if (sRewardedZones.get(zone)) {
                    sListener.rewardedAdCompleteWithObject(new RewardedInfo());
                }
                sListener.adWillClose();
            }
        });
    }

    private static void answer(Runnable callback) {
        if (sListener != null) {
            new Handler(Looper.getMainLooper()).post(callback);
        }
    }

    /** Test control: the zone exists, has an ad or not, and is rewarded or not. */
    public static void setZone(String zone, boolean hasAd, boolean rewarded) {
        sRewardedZones.put(zone, rewarded);
        if (hasAd) {
            sZonesWithAds.add(zone);
        } else {
            sZonesWithAds.remove(zone);
        }
    }

    /** Test control: the next {@code count} inits answer sessionLoginError. */
    public static void failNextLogins(int count) {
        sLoginErrors = count;
    }

    /** The platform last set, or null. */
    public static String getPlatform() {
        return sPlatform;
    }

    /** The game id of the last init, or null. */
    public static String getGameId() {
        return sGameId;
    }

    /** Test control: no zones, no ads, no login errors, not started. */
    public static void reset() {
        sRewardedZones.clear();
        sZonesWithAds.clear();
        sLoginErrors = 0;
        sShownAds = 0;
        sPlatform = null;
        sGameId = null;
        sListener = null;
    }
}
