/*
 * Keeps one billboard per scope and pairs each with at most one content at a time from the shared
 * content store. A content is attached when its billboard registers, when the content finishes
 * loading, or when any billboard is detached. This happens only if the content is loaded, its
 * mediator has it ready, it has no billboard yet and its scope matches. Destroy and detach events
 * free the billboard that holds the content, while load failures and destroys drop the content
 * from the store. Every public method is synchronized on the manager.
 */
package com.peltabex.android.marketing.internal.billboard;

import com.peltabex.android.PeltabexContext;
import com.peltabex.android.marketing.PeltabexBillboard;
import com.peltabex.android.marketing.internal.content.MarketingContent;
import com.peltabex.android.marketing.internal.content.MarketingContentActions;
import com.peltabex.android.marketing.internal.content.MarketingContentStore;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

/**
 * Attaches each loaded content that its mediator has ready to the billboard of its scope when that
 * billboard has none, and starts its management through its mediator.
 */
public class BillboardManagerImpl {
    private static final String LOG_TAG = BillboardManagerImpl.class.getSimpleName();

    private final PeltabexContext mPeltabex;
    private final MarketingContentStore mContentStore;
    /**
     * Keyed by scope, so registering a second billboard for the same scope replaces the first in
     * the map.
     */
    private final Map<String, Billboard> mBillboards = new HashMap<>();

    /**
     * Posted once a billboard's content is detached, which frees it for the next content.
     */
    public static class BillboardDetachEvent {
    }

    public BillboardManagerImpl(PeltabexContext peltabex, MarketingContentStore contentStore) {
        mPeltabex = peltabex;
        mContentStore = contentStore;
        // Registered in the constructor, so load and content events reach the manager from the
        // moment it exists.
        peltabex.getCoreComponent().bus().register(this);
    }

    public synchronized void register(Billboard billboard) {
        mBillboards.put(billboard.getScope(), billboard);
        // A ready content may already be waiting in the store, so the new billboard is filled at
        // once if one matches.
        attachNext(billboard);
    }

    @Subscribe
    public synchronized void onContentLoaded(MarketingContent.LoadedEvent event) {
        Billboard billboard = mBillboards.get(event.mContent.getScope());
        // A billboard that already holds content keeps it; this content stays in the store until
        // attachNext picks it up later.
        if (billboard != null && billboard.mContent == null && isReady(event.mContent)) {
            attach(billboard, event.mContent);
        }
    }

    @Subscribe
    public synchronized void onContentLoadFailed(MarketingContent.LoadFailedEvent event) {
        mContentStore.remove(event.mContent.getId());
    }

    @Subscribe
    public synchronized void onContentDestroyed(MarketingContentActions.DestroyEvent event) {
        mContentStore.remove(event.mId);
        // After this the billboard stays empty until a BillboardDetachEvent or a new load triggers
        // an attach.
        free(event.mId);
    }

    @Subscribe
    public synchronized void onContentDetached(MarketingContentActions.DetachEvent event) {
        free(event.mId);
    }

    @Subscribe
    public synchronized void onBillboardDetached(BillboardDetachEvent event) {
        // Every registered billboard gets a chance, not only the one that was freed; attachNext
        // skips those that still hold content.
        for (Billboard billboard : mBillboards.values()) {
            attachNext(billboard);
        }
    }

    private void free(String contentId) {
        for (Billboard billboard : mBillboards.values()) {
            if (billboard.mContent != null && billboard.mContent.getId().equals(contentId)) {
                billboard.mContent = null;
            }
        }
    }

    private void attachNext(Billboard billboard) {
        if (billboard.mContent == null) {
            // The first match in the store's iteration order wins. Requiring a null bound
            // billboard keeps a content from going to two billboards.
            for (MarketingContent<?> content : mContentStore.getAll()) {
                if (isReady(content) && content.getBoundBillboard() == null
                        && billboard.getScope().equals(content.getScope())) {
                    attach(billboard, content);
                    return;
                }
            }
        }
    }

    private static <T> boolean isReady(MarketingContent<T> content) {
        return content.isLoaded() && content.getMediator().hasContentReady(content);
    }

    private <T> void attach(Billboard billboard, MarketingContent<T> content) {
        // The app's handler decides. Null parameters leave the billboard empty and the content
        // unbound, so the content can be tried again later.
        PeltabexBillboard.AttachParameters parameters = billboard.getHandler().onAttach(billboard.getScope());
        if (parameters != null) {
            mPeltabex.getLogger().d(LOG_TAG, "Attach content id=" + content.getId() + " scope=" + billboard.getScope());
            // Content and billboard are linked both ways before the handler gets the data, so the
            // pairing is in place when the mediator starts management.
            billboard.mContent = content;
            content.bind(billboard);
            billboard.getHandler().onData(content.getData());
            content.getMediator().startManagement(parameters, content, mPeltabex);
        }
    }
}
