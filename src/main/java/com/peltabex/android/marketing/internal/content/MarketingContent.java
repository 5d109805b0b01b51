/*
 * Holds one content's state through its life. Its id, scope and mediator are fixed at creation,
 * while the model and view are set later. markLoaded or markLoadFailed announce the load result on
 * the bus, which the billboard manager listens to. Actions are registered per trigger name and run
 * in order by executeActions. The content also records the billboard it is bound to and whether
 * its reward was granted.
 */
package com.peltabex.android.marketing.internal.content;

import android.view.View;

import com.peltabex.android.analytics.internal.action.Action;
import com.peltabex.android.logger.PeltabexLogger;
import com.peltabex.android.marketing.PeltabexContentMediator;
import com.peltabex.android.marketing.PeltabexData;
import com.peltabex.android.marketing.internal.billboard.Billboard;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One piece of marketing content: its model and view from its mediator, the actions of each of
 * its triggers, its data, and the billboard it is bound to.
 *
 * @param <T> the model
 */
public class MarketingContent<T> {
    private static final String LOG_TAG = MarketingContent.class.getSimpleName();

    private final String mId;
    private final String mScope;
    private final PeltabexContentMediator<T> mMediator;
    private final PeltabexLogger mLogger;
    /**
     * Maps each trigger name to its actions in insertion order; a trigger's list is created when
     * it gets its first action.
     */
    private final Map<String, List<Action<MarketingContent<?>>>> mTriggeredActions = new HashMap<>();
    /**
     * Created with the content, so getData never returns null; getData and getDataImpl return this
     * same object.
     */
    private final DataImpl mData = new DataImpl(this);
    private T mContentModel;
    private View mContentView;
    private Billboard mBoundBillboard;
    /**
     * Set only by markLoaded; a failed load leaves it false, so the billboard manager's readiness
     * check rejects that content.
     */
    private boolean mLoaded = false;
    private boolean mRewardGranted = false;

    /**
     * Posted on the bus once the content can be shown.
     */
    public static class LoadedEvent {
        public final MarketingContent<?> mContent;

        LoadedEvent(MarketingContent<?> content) {
            mContent = content;
        }
    }

    public static class LoadFailedEvent {
        public final MarketingContent<?> mContent;

        LoadFailedEvent(MarketingContent<?> content) {
            mContent = content;
        }
    }

    MarketingContent(String id, String scope, PeltabexContentMediator<T> mediator, PeltabexLogger logger) {
        mId = id;
        mScope = scope;
        mMediator = mediator;
        mLogger = logger;
    }

    public String getId() {
        return mId;
    }

    public String getScope() {
        return mScope;
    }

    public PeltabexContentMediator<T> getMediator() {
        return mMediator;
    }

    public T getContentModel() {
        return mContentModel;
    }

    void setContentModel(T contentModel) {
        mContentModel = contentModel;
    }

    public View getContentView() {
        return mContentView;
    }

    void setContentView(View contentView) {
        mContentView = contentView;
    }

    public PeltabexData getData() {
        return mData;
    }

    DataImpl getDataImpl() {
        return mData;
    }

    public Billboard getBoundBillboard() {
        return mBoundBillboard;
    }

    public void bind(Billboard billboard) {
        mBoundBillboard = billboard;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void markLoaded(Bus bus) {
        mLoaded = true;
        // The flag is set before posting, so subscribers that call isLoaded, such as the billboard
        // manager's readiness check, already see it as loaded.
        bus.post(new LoadedEvent(this));
    }

    public void markLoadFailed(Bus bus) {
        // Only the event is posted; the billboard manager's subscriber removes the content from
        // the store.
        bus.post(new LoadFailedEvent(this));
    }

    public boolean isRewardGranted() {
        return mRewardGranted;
    }

    public void markRewardGranted() {
        mRewardGranted = true;
    }

    public void appendTriggeredActionList(String trigger, Action<MarketingContent<?>> action) {
        List<Action<MarketingContent<?>>> actions = mTriggeredActions.get(trigger);
        if (actions == null) {
            actions = new ArrayList<>();
            mTriggeredActions.put(trigger, actions);
        }
        actions.add(action);
    }

    /**
     * Runs the actions of a trigger in the order they were added.
     */
    public void executeActions(String trigger) {
        mLogger.d(LOG_TAG, "Execute actions id=" + mId + " trigger=" + trigger);
        // A trigger with no registered actions has no list and runs nothing.
        List<Action<MarketingContent<?>>> actions = mTriggeredActions.get(trigger);
        if (actions != null) {
            // The copy lets an action add actions to this trigger without breaking the loop; those
            // new actions run only on the next call.
            for (Action<MarketingContent<?>> action : new ArrayList<>(actions)) {
                action.execute(this);
            }
        }
    }
}
