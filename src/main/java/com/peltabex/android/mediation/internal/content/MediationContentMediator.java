/*
 * Connects marketing content whose provider is "fuse" to the FuseSDK ad calls. buildContentModel
 * parses the JSON and keeps a model only if the SDK reports its zone as known. buildContentView
 * then either marks the content loaded at once or starts a preload and queues the content until
 * onAdAvailabilityResponse arrives for that zone. displayContent claims a single display slot and
 * asks the SDK to show the zone's ad. The callback methods then run actions on that content, and
 * onAdWillClose or onAdFailedToDisplay frees the slot; the preload list and the displayed content
 * are the state these paths share.
 */
package com.peltabex.android.mediation.internal.content;

import android.app.FragmentManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonObject;
import com.squareup.otto.Bus;
import com.peltabex.android.logger.PeltabexLogger;
import com.peltabex.android.marketing.PeltabexBillboard;
import com.peltabex.android.marketing.PeltabexContentMediator;
import com.peltabex.android.marketing.internal.billboard.BillboardFragment;
import com.peltabex.android.marketing.internal.billboard.BillboardManagementActivity;
import com.peltabex.android.marketing.internal.content.MarketingContent;
import com.peltabex.android.marketing.internal.content.MarketingContentActions;
import com.peltabex.mediation.FuseSDK;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public class MediationContentMediator extends PeltabexContentMediator<MediationContentModel> {

    final public static String LOG_TAG = MediationContentMediator.class.getSimpleName();

    private static final String CONTENT_PROVIDER = "fuse";

    private static final String DEBUG_SECRET = "_";

    /**
     * Passed to every showAdForZoneID call, with both entries set to the string "false". The
     * double-brace initialiser fills an anonymous HashMap subclass once, when the class loads.
     */
    private static final HashMap<String, String> sShowOptions = new HashMap<String, String>() {{ // Map subclass extension
        put("FuseRewardedAdOptionKey_ShowPreRoll", Boolean.FALSE.toString());
        put("FuseRewardedAdOptionKey_ShowPostRoll", Boolean.FALSE.toString());
    }};

    /**
     * Content waiting on a preload, in request order. An entry is removed by the first
     * availability response for its zone, whether that response reports success or failure.
     */
    private ArrayList<MarketingContent<MediationContentModel>> mPreloadingContentList;
    /**
     * Set from displayContent until onAdWillClose or onAdFailedToDisplay. While it is set,
     * overlapping shows are refused.
     */
    private MarketingContent<MediationContentModel> mDisplayingContent;

    private PeltabexLogger mLogger;
    private Bus mBus;

    public MediationContentMediator(PeltabexLogger logger, Bus bus) {
        mPreloadingContentList = new ArrayList<>();
        mDisplayingContent = null;
        mLogger = logger;
        mBus = bus;
    }

    @Override
    public MediationContentModel buildContentModel(MarketingContent<MediationContentModel> content,
                                                   MarketingContentActions.MarketingContentActionContext context,
                                                   JsonObject modelData) {
        // Stays null if parsing fails, because the IOException is only logged and not rethrown.
        MediationContentModel contentModel = null;
        try {
            contentModel = MediationContentModel.from(modelData, context.mGson);
        } catch (IOException e) {
            mLogger.e(LOG_TAG, "Failed to parse content model", e);
        }

        // The model is also dropped when the SDK knows no zones or the zone is not among them. For
        // example, zone "z2" with known zones ["z1"] returns null, and a null zone fails unless
        // the array itself holds null.
        final String[] knownAdZones = FuseSDK.getKnownAdZones();
        if((contentModel == null) ||
                (knownAdZones == null) || (knownAdZones.length == 0) ||
                (!Arrays.asList(knownAdZones).contains(contentModel.getZone()))) {
            mLogger.e(LOG_TAG, "Failed to construct content model containing invalid zone");
            contentModel = null;
        }
        return contentModel;
    }

    @Override
    public synchronized View buildContentView(MarketingContent<MediationContentModel> content,
                                              MarketingContentActions.MarketingContentActionContext context) {
        final String zone = content.getContentModel().getZone();
        // If an ad is already cached for the zone, the content is marked loaded at once. Content
        // not yet queued is queued and a preload is requested. Content that is already queued is
        // left alone, so no second preload starts for it.
        if(FuseSDK.isAdAvailableForZoneID(zone)) {
            mLogger.i(LOG_TAG, "Ad already available for zone " + zone + ". Marking loaded");
            content.markLoaded(mBus);
        }
        else if(!mPreloadingContentList.contains(content)) {
            mPreloadingContentList.add(content);
            FuseSDK.preloadAdForZoneID(zone);
        }
        else {
            mLogger.w(LOG_TAG, "Failed to build content because other content is being loaded");
        }
        // No view is built here; this method only arranges readiness.
        return null;
    }

    @Override
    public synchronized void displayContent(MarketingContent<MediationContentModel> content,
                                            FragmentManager fragmentManager,
                                            BillboardFragment fragment) {
        // The slot is claimed before showAdForZoneID, so any call made before a close or failure
        // callback is refused with a warning.
        if(mDisplayingContent == null) {
            mDisplayingContent = content;
            final String zone = content.getContentModel().getZone();
            FuseSDK.showAdForZoneID(zone, sShowOptions);
        }
        else {
            mLogger.w(LOG_TAG, "Failed to display content because other content is currently displayed");
        }
    }

    /**
     * Does nothing; the display slot is cleared only by onAdWillClose or onAdFailedToDisplay.
     */
    @Override
    public void hideContent(MarketingContent<MediationContentModel> content,
                            FragmentManager fragmentManager,
                            BillboardFragment fragment) {
    }

    @Override
    public void startManagement(PeltabexBillboard.AttachParameters parameters, MarketingContent<MediationContentModel> content, Context context) {
        BillboardManagementActivity.start(parameters, content, context);
    }

    @Override
    public String getContentProvider() {
        return CONTENT_PROVIDER;
    }

    @Override
    public synchronized boolean hasContentReady(MarketingContent<MediationContentModel> content) {
        // Asks the SDK directly rather than the preload list, so an ad cached through any path
        // counts as ready.
        final String zone = content.getContentModel().getZone();
        return FuseSDK.isAdAvailableForZoneID(zone);
    }

    public synchronized void onAdAvailabilityResponse(boolean isReady, String adZone, int error) {
        mLogger.i(LOG_TAG, "onAdAvailabilityResponse available=" + isReady + " adZone=" + adZone + " error=" + error);
        // Only reported as unexpected when no preload is pending at all
        boolean unexpectedCallback = mPreloadingContentList.isEmpty();
        // Only the first queued entry for adZone is resolved and removed; other queued entries for
        // the same zone keep waiting. Success needs both isReady and error 0, so isReady true with
        // error 3 only logs a warning. A response for a zone absent from a non-empty list is
        // dropped without a warning.
        for (Iterator<MarketingContent<MediationContentModel>> itr = mPreloadingContentList.iterator(); itr.hasNext(); ) {
            MarketingContent<MediationContentModel> content = itr.next();
            if(content.getContentModel().getZone().equals(adZone)) {
                if(isReady && error == 0) {
                    content.markLoaded(mBus);
                }
                else {
                    mLogger.w(LOG_TAG, "Failed to load mediated content");
                }
                itr.remove();
                break;
            }
        }

        if(unexpectedCallback) {
            mLogger.w(LOG_TAG, "Unexpected onAdAvailabilityResponse received while no content preload is in progress");
        }
    }

    /**
     * Frees the display slot so the next displayContent can go ahead; no actions are run on the
     * content.
     */
    public synchronized void onAdFailedToDisplay() {
        mLogger.w(LOG_TAG, "onAdFailedToDisplay");
        mDisplayingContent = null;
    }
        
    public void onAdDidShow() {
        mLogger.i(LOG_TAG, "onAdDidShow");
        // Runs the content_displayed actions on the content claimed by displayContent; the slot
        // stays held.
        if(mDisplayingContent != null) {
            mDisplayingContent.executeActions("content_displayed");
        }
        else {
            mLogger.w(LOG_TAG, "Unexpected onAdDidShow received while no content show is in progress");
        }
    }

    public synchronized void onAdWillClose() {
        mLogger.i(LOG_TAG, "onAdWillClose");
        if(mDisplayingContent != null) {
            // The reward trigger is used only if a reward was marked during this display. With no
            // reward, or a null or empty trigger, the content_dismissed actions run instead. The
            // slot is cleared only after the actions have run.
            String action = null;
            if(mDisplayingContent.isRewardGranted()) {
                action = mDisplayingContent.getContentModel().getTriggerContentDismissedWithReward();
            }
            if(TextUtils.isEmpty(action)) {
                action = "content_dismissed";
            }
            mDisplayingContent.executeActions(action);
            mDisplayingContent = null;
        }
        else {
            mLogger.w(LOG_TAG, "Unexpected onAdWillClose received while no content is displayed");
        }
    }

    public void onRewardedAdCompleteWithObject() {
        mLogger.i(LOG_TAG, "onRewardedAdCompleteWithObject");
        // Only sets the reward flag; the reward trigger itself is chosen later in onAdWillClose.
        if(mDisplayingContent != null) {
            mDisplayingContent.markRewardGranted();
        }
        else {
            mLogger.w(LOG_TAG, "Unexpected onRewardedAdCompleteWithObject received while no content is displayed");
        }
    }


}
