/*
 * Wraps one third-party network wrapper: it registers itself as the wrapper's listener, passes
 * load, display and VAST callbacks on to the listeners it was given, and keeps the parameter map
 * that the wrapper loads with. load() first calls initNetwork(), which initializes the wrapper at
 * most once and only when an activity is available, and until then isAdAvailable(), and so
 * display(), report no ad. Displaying marks the content consumed and setContentExpired() marks it
 * expired, but both flags count only when the wrapper tracks ad bodies, and updateParameters()
 * clears them while it rebuilds the parameters.
 */
package com.peltabex.mediation.ads;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.peltabex.mediation.ActivityProvider;
import com.peltabex.mediation.ads.adapters.NetworkWrapper;
import com.peltabex.mediation.ads.adapters.NetworkWrapperFuseInternal;
import com.peltabex.mediation.ads.adapters.OfferBasedNetworkWrapper;
import com.peltabex.mediation.ads.loading.LoadReason;
import com.peltabex.mediation.ads.model.AdapterInitError;
import com.peltabex.mediation.ads.model.AdapterLoadError;
import com.peltabex.mediation.data.AdAdapterConfig;
import com.peltabex.mediation.data.AdAdapterParameters;
import com.peltabex.mediation.data.AdZone;
import com.peltabex.mediation.data.Offer;
import com.peltabex.mediation.log.FuseLog;

import java.util.HashMap;

/**
 * Provides a wrapper around an Active Ad Network
 */
public class AdAdapter implements NetworkWrapper.Listener {

    private final int mediaType;

    public interface LoadListener {

        void onAdLoaded(@NonNull AdAdapter adapter);

        void onAdFailedToLoad(@NonNull AdAdapter adapter, @NonNull AdapterLoadError error);

        void onVastError(@NonNull final AdAdapter adapter, int error);

    }

    /**
     * Built from the config id and an optional suffix; its adapterId is what getNetworkID()
     * returns and what FuseDebug matches waterfall entries against.
     */
    @NonNull private final AdAdapterIdentifier id;

    private final NetworkWrapper network;
    private final String tag;
    /**
     * Asked for the current activity on every initNetwork() and load(); a null result stops both.
     */
    private final ActivityProvider activityProvider;

    /**
     * Fills fixed values of 1 and leaves network, config and parameters null, so methods that
     * reach the network or the parameters need an instance from one of the other constructors.
     */
    AdAdapter() {
        id = new AdAdapterIdentifier(1, null);
        config = null;
        network = null;
        tag = null;
        showAdTimeout = 1;
        preloadAdTimeout = 1;
        otherLoadingTimeout = 1;
        activityProvider = null;
        mediaType = 1;
    }

    /**
     * @param network The external network wrapper object used to interact with the 3rd party
     *            interstitial SDK
     * @param config The configuration object that contains all the possible ad parameters
     *            and the beacons for the particular network
     */
    public AdAdapter(@NonNull final AdAdapterConfig config, @NonNull final NetworkWrapper network,
            @NonNull final ActivityProvider activityProvider) {
        this(config, network, activityProvider, null);
    }

    /**
     * Order matters: config is assigned before getBaseParameters() reads it, and mIsTablet still
     * holds its initial false, so the map starts with is_tablet set to "false". Registering this
     * object as the wrapper's listener makes every wrapper callback arrive in the overrides below.
     */
    public AdAdapter(@NonNull final AdAdapterConfig config, @NonNull final NetworkWrapper network,
            @NonNull final ActivityProvider activityProvider,
            @Nullable final Integer suffixForId) {
        this.activityProvider = activityProvider;
        this.id = new AdAdapterIdentifier(config.getId(), suffixForId);
        this.config = config;
        this.parameters = getBaseParameters();
        this.network = network;
        this.network.setListener(this);
        tag = "AdAdapter-" + network.getName();
        showAdTimeout = config.showAdTimeout;
        preloadAdTimeout = config.preloadAdTimeout;
        otherLoadingTimeout = config.otherLoadingTimeout;
        mediaType = config.mediaType;
        initDelay = config.initDelay;
        isExpired = false;
    }

    public interface DisplayListener {

        public void onAdClicked(final AdAdapter adapter);
        public void onAdClosed(final AdAdapter adapter);
        public void onAdCompleted(final AdAdapter adapter);
        public void onAdDisplayed(final AdAdapter adapter);
        public void onAdFailedToDisplay(final AdAdapter adapter, final AdDisplayError error);
        public void onAdSkipped(final AdAdapter adapter);
        public void onOfferDisplayed(final Offer offer);
        public void onOfferAccepted();
        public void onOfferRejected();

        public void onRewardedVideoCompleted(final AdAdapter adapter);

        public void onVastError(final AdAdapter adapter, int error);
        public void onVastProgress(final AdAdapter adapter, int time);
        public void onVastReplay(final AdAdapter adapter);
        public void onVastSkip(final AdAdapter adapter);

        public void onOpenMRaidUrl(@NonNull final String url);
        public void sendRequestToBeacon(@NonNull final String url);

    }

    public interface DebugListener {
        public void onAdapterWillInitialize(@NonNull final AdAdapter adapter);
    }

    public interface AdBodyListener {
        public void onContentConsumed(final AdAdapterIdentifier adapter);
    }

    public interface InitListener {
        public void onAdInitFailed(final AdapterInitError error);
    }

    private final AdAdapterConfig config;
    private final int otherLoadingTimeout;

    private final int preloadAdTimeout;
    /**
     * Set once by initNetwork() and never reset, so an initialization that fails is not tried
     * again.
     */
    private boolean initialized;

    /**
     * Replaced by each load(); a load failure reported before any load() is only logged.
     */
    private LoadListener loadListener;

    /**
     * Set only when display() actually shows an ad, so it keeps the listener of the last shown ad;
     * while it is null, display callbacks are only logged.
     */
    private DisplayListener displayListener;

    @Nullable private DebugListener debugListener;

    @Nullable private InitListener initListener;

    @Nullable private AdBodyListener adBodyListener;

    /**
     * Set by display() and cleared by updateParameters(); it counts only while
     * shouldTrackAdBodies() is true.
     */
    private boolean mraidAdConsumed = false;
    private final int showAdTimeout;
    private HashMap<String, String> parameters;
    /**
     * Set by setContentExpired() and cleared by updateParameters(); like the consumed flag, it
     * counts only while ad bodies are tracked.
     */
    private boolean isExpired;
    private Activity activity;
    private boolean mIsTablet = false;

    private int initDelay;

    /**
     * Show the ad associated with this ad adapter
     */
    public void display(@NonNull final AdZone zone, @NonNull Activity activity,
            @NonNull final DisplayListener displayListener) {

        // The check runs despite the annotation, so a null listener throws instead of leaving the
        // adapter without one.
        if (displayListener == null) {
            throw new IllegalArgumentException("displayListener can not be null");
        }

        // An unavailable ad is reported through the given listener at once, and that listener is
        // not stored, so later wrapper callbacks still go to the previous one.
        if (!isAdAvailable(zone)) {
            displayListener.onAdFailedToDisplay(this, AdDisplayError.NetworkError);
            FuseLog.public_w(tag,
                "Display requested for network : " + network.toString()
                    + " which is not reporting ad available.  "
                    + "This shouldn't happen and will almost certainly fail to display");
        } else {
            // Stored before displayAd() so that callbacks the wrapper fires during display reach
            // this listener.
            this.displayListener = displayListener;
            network.displayAd();

            // Set for every network, but isConsumed() honours the flag only when ad bodies are
            // tracked.
            mraidAdConsumed = true;
            if (adBodyListener != null) {
                adBodyListener.onContentConsumed(id);
            }
        }
    }

    /**
     * Returns the asset id associated with the ad
     *
     */
    @Nullable
    public Integer getAssetId() {
        // A non-numeric value such as "abc" makes parseInt throw and gives null; "42" gives 42.
        try {
            String assetId = parameters.get("asset_id");
            if (assetId != null) {
                return Integer.parseInt(assetId);
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public HashMap<String, String> getBaseParameters() {
        // A new map with the config's network parameters plus is_tablet from the current flag, so
        // changes to the result do not write into the config's map.
        final HashMap<String, String> baseParams = new HashMap<>(config.getNetworkParams());
        baseParams.put("is_tablet", String.valueOf(isTablet()));
        return baseParams;
    }

    /**
     * Returns the campaign id associated with the ad, can differ depending on network.
     *
     */
    @Nullable
    public Integer getCampaignId() {
        try {
            // A wrapper that overrides the campaign id wins over the campaign_id parameter; any
            // exception, including a failed parse, gives null.
            if (network.overrideCampaignId()) {
                return network.getCampaignId();
            }

            String campaignId = parameters.get("campaign_id");
            if (campaignId != null){
                return Integer.parseInt(campaignId);
            }

            return null;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the ad adapter identifier, meant to be used to identify instances of adapters.
     */
    @NonNull
    public AdAdapterIdentifier getID() {
        return id;
    }

    @Override
    public AdAdapterIdentifier getIdentifier() {
        return id;
    }

    public int getInitDelay() {
        return initDelay;
    }

    public int getMediaType() {
        return mediaType;
    }

    /**
     * Returns the name of the underlying network.
     */
    @NonNull
    public String getName() {
        return network.getName();
    }

    @Override
    public int getNetworkID() {
        return id.adapterId;
    }

    public HashMap<String, String> getParameters() {
        return parameters;
    }

    /**
     * Returns the SDK version associated with the ad adapter
     *
     */
    @Nullable
    public String getSdkVersion() {
        return network.getSdkVersion();
    }

    public int getTimeoutForLoadReason(LoadReason reason) {
        // Other and any reason without its own case fall back to otherLoadingTimeout; a null
        // reason throws NullPointerException from the switch.
        switch (reason) {
            case Preload:
                return preloadAdTimeout;
            case Show:
                return showAdTimeout;
            default:
                return otherLoadingTimeout;
        }
    }

    public void initNetwork() {
        // Without an activity nothing happens and initialized stays false, so a later call can
        // still initialize.
        Activity activity = this.activityProvider.get();
        if (activity == null) {
            FuseLog.w(tag, "Could not init as no valid activity found");
        } else if (!initialized) {
            // Set before network.init(), so the wrapper is initialized at most once, even if it
            // later reports failure through onAdInitFailed.
            initialized = true;
            if (debugListener != null) {
                debugListener.onAdapterWillInitialize(this);
            }
            network.init(activity, parameters);
            FuseLog.i(tag, "Initialized network " + getName()
                    + " version:" + getSdkVersion());
        }
    }

    /**
     * @return true if the underlying network is reporting ad available.
     */
    public boolean isAdAvailable(@NonNull AdZone adZone) {
        // An uninitialized adapter never reports an ad. Offer-based wrappers ignore the consumed
        // flag and decide from the zone's IAP and virtual-goods offer objects; other wrappers need
        // content that is neither expired nor consumed, and their own check must pass.
        if (initialized) {
            if (network instanceof OfferBasedNetworkWrapper) {
                return !isExpired() && ((OfferBasedNetworkWrapper) network)
                    .isAdAvailable(adZone.IAPOfferObject, adZone.virtualGoodsOfferObject);
            } else {
                return !isExpired() && !isConsumed() && network.isAdAvailable();
            }
        } else {
            return false;
        }
    }

    public boolean isConsumed() {
        return shouldTrackAdBodies() && mraidAdConsumed;
    }

    public boolean isExpired() {
        return shouldTrackAdBodies() && isExpired;
    }

    public boolean isRewarded() {
        return config.isRewarded;
    }

    public boolean isTablet() {
        return mIsTablet;
    }

    public boolean isVideo() {
        return config.isVideo;
    }

    public void load(@NonNull LoadListener loadListener, @NonNull AdZone adZone) {
        // Because initialization comes first, a load also starts the network. The listener is
        // stored before the activity check so that the failures below reach it through
        // onAdFailedToLoad().
        initNetwork();

        this.loadListener = loadListener;

        Activity activity = this.activityProvider.get();
        if (activity == null) {
            onAdFailedToLoad(new AdapterLoadError(AdapterLoadError.Type.PROVIDER_NO_ACTIVITY,
                "AdAdapter.load() activity is null"));
        } else {
            boolean isOfferBasedNetworkWrapper = network instanceof OfferBasedNetworkWrapper;
            // Checked in order: expired content fails as PROVIDER_AD_EXPIRED, then consumed
            // content fails as PROVIDER_NO_FILL for non-offer wrappers only, so offer-based
            // wrappers still load after a display.
            if (isExpired()) {
                onAdFailedToLoad(new AdapterLoadError(AdapterLoadError.Type.PROVIDER_AD_EXPIRED,
                    "AdAdapter.load() parameters have expired"));
                FuseLog.d(tag, "Tried to load but ad parameters have expired");
            } else if (shouldTrackAdBodies() && mraidAdConsumed && !isOfferBasedNetworkWrapper) {
                onAdFailedToLoad(new AdapterLoadError(AdapterLoadError.Type.PROVIDER_NO_FILL,
                    "AdAdapter.load() parameters have been consumed"));
                FuseLog.d(tag, "Tried to load but ad parameters have been consumed");
            } else if (isOfferBasedNetworkWrapper) {
                ((OfferBasedNetworkWrapper) network).loadAd(activity, parameters, adZone.IAPOfferObject,
                    adZone.virtualGoodsOfferObject);
            } else {
                network.loadAd(activity, parameters);
            }
        }
    }

    /**
     * Used by MRAID ads to determine if they require loading a new set of parameters after an
     * existing ad body has been consumed
     *
     */
    public boolean mraidAdNeedsNewParameters() {
        boolean needs = false;

        // Only a NetworkWrapperFuseInternal can need new parameters, and only while ad bodies are
        // tracked, the adapter is initialized and the wrapper reports no ad. In that state,
        // expired or consumed content, or parameters the wrapper rejects, give true.
        if (network instanceof NetworkWrapperFuseInternal) {
            final NetworkWrapperFuseInternal wrapper = (NetworkWrapperFuseInternal) network;
            if (shouldTrackAdBodies() && initialized && !network.isAdAvailable()) {
                if (isExpired() || isConsumed()) {
                    needs = true;
                } else if (!wrapper.verifyParameters(parameters)) {
                    needs = true;
                }
            }
        }
        return needs;
    }

    /**
     * Each wrapper callback from here on logs, then forwards to the display listener if one is
     * set, passing this adapter where the listener method takes one.
     */
    @Override
    public void onAdClicked() {
        FuseLog.v(tag, "Ad Clicked");
        if (displayListener != null) {
            displayListener.onAdClicked(this);
        }
    }

    @Override
    public void onAdClosed() {
        FuseLog.v(tag, "Ad Closed");
        if (displayListener != null) {
            displayListener.onAdClosed(this);
        }
    }

    @Override
    public void onAdCompleted() {
        FuseLog.v(tag, "Ad Completed");
        if (displayListener != null) {
            displayListener.onAdCompleted(this);
        }
    }

    @Override
    public void onAdDisplayed() {
        FuseLog.v(tag, "Ad Displayed");
        if (displayListener != null) {
            displayListener.onAdDisplayed(this);
        }
    }

    /**
     * Called when the network fails to display an ad for this adapter
     */
    @Override
    public void onAdFailedToDisplay() {
        FuseLog.v(tag, "Ad Failed To Display");
        if (displayListener != null) {
            displayListener.onAdFailedToDisplay(this, AdDisplayError.UnexpectedError);
        }
    }

    /**
     * Called when an ad fails to load for this adapter
     *
     * @param errorType The reason for the failure
     */
    @Override
    public void onAdFailedToLoad(AdapterLoadError errorType) {
        FuseLog.v(tag, "Ad Failed To Load: " + errorType.type.name());
        if (loadListener != null) {
            loadListener.onAdFailedToLoad(this, errorType);
        }
    }

    @Override
    public void onAdInitFailed(AdapterInitError errorType) {
        FuseLog.v(tag, "Ad Init Failed");
        if (initListener != null) {
            initListener.onAdInitFailed(errorType);
        }
    }

    @Override
    public void onAdLoaded() {
        FuseLog.v(tag, "Ad Cached");
        if (loadListener != null) {
            loadListener.onAdLoaded(this);
        }
    }

    @Override
    public void onAdSkipped() {
        FuseLog.v(tag, "Ad Skipped");
        if (displayListener != null) {
            displayListener.onAdSkipped(this);
        }
    }

    @Override
    public void onOfferAccepted() {
        FuseLog.v(tag, "Offer Accepted");
        if (displayListener != null) {
            displayListener.onOfferAccepted();
        }
    }

    @Override
    public void onOfferDisplayed(Offer offer) {
        FuseLog.v(tag, "Offer Displayed");
        if (displayListener != null) {
            displayListener.onOfferDisplayed(offer);
        }
    }

    @Override
    public void onOfferRejected() {
        FuseLog.v(tag, "Offer Rejected");
        if (displayListener != null) {
            displayListener.onOfferRejected();
        }
    }

    @Override
    public void onOpenMRaidUrl(String url) {
        FuseLog.v(tag, "Mraid URL open: " + url);
        if (displayListener != null) {
            displayListener.onOpenMRaidUrl(url);
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        FuseLog.v(tag, "Ad Rewarded Completed");
        if (displayListener != null) {
            displayListener.onRewardedVideoCompleted(this);
        }
    }

    @Override
    public void onVastError(int errorCode) {
        // Forwarded to both the display listener and the load listener, whichever are set, so a
        // VAST error is seen whether it happens during loading or during display.
        FuseLog.v(tag, "Vast Error: " + errorCode);
        if (displayListener != null) {
            displayListener.onVastError(this, errorCode);
        }

        if (loadListener != null) {
            loadListener.onVastError(this, errorCode);
        }
    }

    @Override
    public void onVastProgress(int time) {
        FuseLog.v(tag, "Vast Progress");
        if (displayListener != null) {
            displayListener.onVastProgress(this, time);
        }
    }

    @Override
    public void onVastReplay() {
        FuseLog.v(tag, "Vast Replay");
        if (displayListener != null) {
            displayListener.onVastReplay(this);
        }
    }

    @Override
    public void onVastSkip() {
        FuseLog.v(tag, "Vast Skip");
        if (displayListener != null) {
            displayListener.onVastSkip(this);
        }
    }

    /**
     * Lets the underlying network know that the app resumed after an ad was displayed.
     */
    public void resumedAfterAdDisplay() {
        network.resumedAfterAdDisplay();
    }

    @Override
    public void sendRequestToBeacon(@NonNull String beacon) {
        FuseLog.v(tag, "Sending beacon: " + beacon);
        if (displayListener != null) {
            displayListener.sendRequestToBeacon(beacon);
        }
    }

    public void setAdBodyListener(AdBodyListener adBodyListener) {
        this.adBodyListener = adBodyListener;
    }

    public void setContentExpired() {
        isExpired = true;
    }

    public void setDebugListener(@Nullable final DebugListener listener) {
        debugListener = listener;
    }

    public void setInitListener(@Nullable InitListener initListener) {
        this.initListener = initListener;
    }

    public void setIsConsumed(boolean isConsumed) {
        this.mraidAdConsumed = isConsumed;
    }

    public void setIsTablet(boolean isTablet) {
        // Updates the flag and the current map together. Later rebuilds in updateParameters() read
        // the flag through getBaseParameters(), so the value survives them.
        this.mIsTablet = isTablet;
        this.parameters.put("is_tablet", String.valueOf(isTablet));
    }

    /**
     * Whether the content needed to display an ad is tracked, so that consumed or expired
     * content is not reused. Decided by the underlying network.
     */
    public boolean shouldTrackAdBodies() {
        return network.shouldTrackAdBodies();
    }

    @Override
    public String toString() {
        return "(" + id + ") " + network.getName();
    }

    public void updateParameters(@NonNull AdAdapterParameters adapterParameters) {
        // Starts again from the base parameters, so keys from an earlier update are dropped. The
        // update's values are put after the base, so they override is_tablet and any config
        // parameter with the same key.
        isExpired = false;
        parameters = getBaseParameters();
        parameters.putAll(adapterParameters.values);
        final String beaconPrefix = "beacon-";
        // Beacons are stored under a prefixed key, for example beacon key "impression" becomes
        // "beacon-impression".
        for (final String key : adapterParameters.beacons.keySet()) {
            parameters.put(beaconPrefix + key, adapterParameters.beacons.get(key));
        }
        final String endcardScript = adapterParameters.endCard.get("script");
        if (endcardScript != null) {
            parameters.put("endcard_script", endcardScript);
        }
        // Clearing the consumed flag, together with isExpired above, lets the adapter load and
        // report an ad again.
        mraidAdConsumed = false;
    }
}
