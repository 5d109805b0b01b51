/*
 * Ties the lifetime of a started Android service to one piece of marketing content and the
 * billboard bound to it. start() sends the content id in an intent. onCreate injects the context
 * and content store and registers on the event bus. onStartCommand looks up the content and runs
 * its 'content_attached' actions. Destroy and detach events for the held id stop the service, and
 * onDestroy then calls the billboard handler's onDetach, posts a BillboardDetachEvent and
 * unregisters from the bus.
 */
package com.peltabex.android.marketing.internal.billboard;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.squareup.otto.Subscribe;
import com.peltabex.android.Peltabex;
import com.peltabex.android.PeltabexContext;
import com.peltabex.android.PeltabexMarketingExtension;
import com.peltabex.android.marketing.internal.content.MarketingContent;
import com.peltabex.android.marketing.internal.content.MarketingContentActions;
import com.peltabex.android.marketing.internal.content.MarketingContentStore;

import javax.inject.Inject;

public class BillboardManagementService extends Service {

    private static final String LOG_TAG = BillboardManagementService.class.getSimpleName();

    /**
     * Intent extra key for the content id; start() writes it and onStartCommand reads it back.
     */
    static final String INTENT_EXTRA_MARKETING_CONTENT_ID = "marketingContentId";

    @Inject
    PeltabexContext mPeltabex;

    @Inject
    MarketingContentStore mContentStore;

    /**
     * Set together in onStartCommand and cleared together in onDestroy; only mContent is compared
     * with event ids.
     */
    private MarketingContent mContent = null;
    private Billboard mBillboard = null;

    /**
     * content.getId() is read here, so a null content throws before any intent is sent.
     */
    public static void start(MarketingContent<?> content, Context context) {
        context.startService(new Intent(context.getApplicationContext(), BillboardManagementService.class).putExtra(INTENT_EXTRA_MARKETING_CONTENT_ID, content.getId()));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns null, so the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Injection happens only when the marketing extension exists. Otherwise the service stops
        // and mPeltabex stays null, which onStartCommand and onDestroy check for.
        PeltabexContext context = Peltabex.createContext(this);
        PeltabexMarketingExtension marketing = (PeltabexMarketingExtension) context.getPeltabexExtension(PeltabexMarketingExtension.EXTENSION_NAME);
        if (marketing != null) {
            marketing.getComponent().inject(this);
            // This must follow inject(this), because registering first would let a posted event
            // reach a handler while mPeltabex and mContentStore are still null.
            mPeltabex.getCoreComponent().bus().register(this);
        } else {
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The result stays START_NOT_STICKY when injection did not happen, so a service stopped in
        // onCreate is not asked to restart.
        int result = START_NOT_STICKY;

        String marketingContentId = intent.getStringExtra(INTENT_EXTRA_MARKETING_CONTENT_ID);
        if (mPeltabex != null) {
            mPeltabex.getLogger().d(LOG_TAG, "onBind service=" + this + " marketingContentId=" + marketingContentId);
            // A missing or empty id means there is no content to manage, so the service stops.
            if (!TextUtils.isEmpty(marketingContentId)) {
                MarketingContent content = mContentStore.get(marketingContentId);
                if (content != null) {
                    mContent = content;
                    mBillboard = content.getBoundBillboard();

                    // Unless the intent is being redelivered, record 'content_attached' action.
                    if (flags != START_FLAG_REDELIVERY) {
                        // Skipping on redelivery keeps 'content_attached' from running a second
                        // time when the system restarts the service with the same intent.
                        content.executeActions("content_attached");
                    }
                } else {
                    // An id that is no longer in the store, for example one removed by a
                    // DestroyEvent, stops the service, but the result below is still set to
                    // redeliver.
                    stopSelf();
                }
                // START_REDELIVER_INTENT makes the system restart the service with this intent if
                // its process is killed, which is why the redelivery flag is checked above.
                result = START_REDELIVER_INTENT;
            } else {
                stopSelf();
            }
        }

        return result;
    }

    @Subscribe
    public void handleActionEvent(MarketingContentActions.DestroyEvent event) {
        // The handlers use mPeltabex without a null check. They only run after registration, which
        // happens only after injection.
        mPeltabex.getLogger().d(LOG_TAG, "Received DestroyEvent service=" + this + " marketingContentId=" + event.mId);
        handle(event);
    }

    @Subscribe
    public void handleActionEvent(MarketingContentActions.DetachEvent event) {
        mPeltabex.getLogger().d(LOG_TAG, "Received DetachEvent service=" + this + " marketingContentId=" + event.mId);
        handle(event);
    }

    /**
     * The id is removed from the store even when this service holds different content, so every
     * registered instance that receives the event performs the removal.
     */
    private void handle(MarketingContentActions.DestroyEvent event) {
        // Destroy marketing content in the content store.
        mContentStore.remove(event.mId);

        // If it is this marketing content, stop the service.
        if (mContent != null && mContent.getId().equals(event.mId)) {
            stopSelf();
        }
    }

    private void handle(MarketingContentActions.DetachEvent event) {
        // If it is this marketing content, stop the service.
        if (mContent != null && mContent.getId().equals(event.mId)) {
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        // mBillboard is set only inside the mPeltabex check in onStartCommand, so mPeltabex is
        // non-null throughout this block.
        if (mBillboard != null) {
            Billboard billboard = mBillboard;
            mPeltabex.getLogger().d(LOG_TAG, "Detach billboard service=" + this + " scope=" + billboard.getScope());
            // The fields are cleared before onDetach runs, so the event handlers no longer match
            // any content id during the detach callback.
            mContent = null;
            mBillboard = null;
            billboard.getHandler().onDetach();
            // The detach event is posted while this service is still registered; unregistering
            // happens after.
            mPeltabex.getCoreComponent().bus().post(new BillboardManagerImpl.BillboardDetachEvent());
        }
        // This is checked separately because onCreate may have stopped the service without
        // injection, leaving nothing to unregister.
        if (mPeltabex != null) {
            mPeltabex.getCoreComponent().bus().unregister(this);
            mPeltabex.getLogger().d(LOG_TAG,"onDestroy service=" + this);
        }
        super.onDestroy();
    }
}
