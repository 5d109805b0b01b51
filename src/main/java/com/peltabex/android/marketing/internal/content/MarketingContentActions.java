/*
 * Groups what trigger actions need. The action context bundles the bus, Gson, logger, a worker
 * from the core's observe-on scheduler and the cache manager. The destroy and detach events are
 * keyed by content id, and PostEventAction posts one of them. The billboard manager and the
 * management activity listen for these events to free a billboard and close its presentation.
 */
package com.peltabex.android.marketing.internal.content;

import com.google.gson.Gson;
import com.peltabex.android.PeltabexContext;
import com.peltabex.android.analytics.internal.action.Action;
import com.peltabex.android.analytics.internal.action.ActionContext;
import com.peltabex.android.analytics.internal.dispatcher.schema.Schema;
import com.peltabex.android.logger.PeltabexLogger;
import com.peltabex.android.marketing.internal.cache.CacheManager;
import com.squareup.otto.Bus;

import rx.Scheduler;

/**
 * The actions a content's triggers run, and the context they run with.
 */
public class MarketingContentActions {

    public static class MarketingContentActionContext extends ActionContext {
        public final Bus mBus;
        public final Gson mGson;
        public final PeltabexLogger mLogger;
        public final Scheduler.Worker mMainWorker;
        public final CacheManager mCacheManager;

        public MarketingContentActionContext(PeltabexContext peltabex, CacheManager cacheManager) {
            super(peltabex);
            mBus = peltabex.getCoreComponent().bus();
            mGson = peltabex.getCoreComponent().gson();
            mLogger = peltabex.getLogger();
            // One worker is created per context, and the component keeps a single context, so work
            // scheduled through it shares this worker.
            mMainWorker = peltabex.getCoreComponent().observeOnScheduler().createWorker();
            mCacheManager = cacheManager;
        }

        public Schema getSchema() {
            return mPeltabex.getSchema();
        }
    }

    /**
     * The content is done with: it leaves the store and its billboard.
     */
    public static class DestroyEvent {
        public final String mId;

        public DestroyEvent(String id) {
            mId = id;
        }
    }

    /**
     * The content leaves its billboard.
     */
    public static class DetachEvent {
        public final String mId;

        public DetachEvent(String id) {
            mId = id;
        }
    }

    /**
     * Posts the content's destroy or detach event.
     */
    static class PostEventAction extends Action<MarketingContent<?>> {
        private final Bus mBus;
        private final boolean mDestroy;

        PostEventAction(Bus bus, boolean destroy) {
            mBus = bus;
            mDestroy = destroy;
        }

        @Override
        public void execute(MarketingContent<?> content) {
            // Only the id travels in the event; each listener compares it with the content it
            // holds.
            mBus.post(mDestroy ? new DestroyEvent(content.getId()) : new DetachEvent(content.getId()));
        }
    }
}
