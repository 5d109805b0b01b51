/*
 * Peltabex.createContext registers this tracker on the Application. Each callback posts the
 * activity and its state on the core component's bus, which accepts posts from any thread. A count
 * of started activities shows when the app comes to the foreground.
 */
package com.peltabex.android.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.peltabex.android.PeltabexContext;
import com.peltabex.android.analytics.session.PeltabexSessionInfo;

/**
 * Posts an {@link ActivityTrackEvent} on the SDK's bus for each activity lifecycle callback, and
 * starts a new session when the first activity starts after none was started.
 */
public class PeltabexLifeCycleTracker implements Application.ActivityLifecycleCallbacks {
    private final PeltabexContext mPeltabex;
    /**
     * Number of activities started and not yet stopped; lifecycle callbacks arrive on the main
     * thread.
     */
    private int mStartedActivities = 0;

    public enum ActivityState {
        CREATED, STARTED, RESUMED, PAUSED, STOPPED, SAVE_INSTANCE_STATE, DESTROYED
    }

    public static class ActivityTrackEvent {
        public final Activity mActivity;
        public final ActivityState mActivityState;

        public ActivityTrackEvent(Activity activity, ActivityState activityState) {
            mActivity = activity;
            mActivityState = activityState;
        }
    }

    public PeltabexLifeCycleTracker(PeltabexContext peltabex) {
        mPeltabex = peltabex;
    }

    private void post(Activity activity, ActivityState state) {
        mPeltabex.getCoreComponent().bus().post(new ActivityTrackEvent(activity, state));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        post(activity, ActivityState.CREATED);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old value: at 0 the start opens a session and leaves 1,
        // while an overlapping second start sees 1 and opens none.
        if (mStartedActivities++ == 0) {
            PeltabexSessionInfo.startSession(mPeltabex);
        }
        post(activity, ActivityState.STARTED);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        post(activity, ActivityState.RESUMED);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        post(activity, ActivityState.PAUSED);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Clamped at zero, so a stop without a counted start, such as one for an activity started
        // before registration, cannot push the count negative and delay the next session.
        mStartedActivities = Math.max(0, mStartedActivities - 1);
        post(activity, ActivityState.STOPPED);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        post(activity, ActivityState.SAVE_INSTANCE_STATE);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        post(activity, ActivityState.DESTROYED);
    }
}
