/*
 * Tracks whether the app's session is in the foreground, using the activity lifecycle callbacks
 * that the constructor registers on the Application. Pausing the tracked activity marks the
 * session PossiblySuspended and starts a one-shot timer. If no resume comes before the timer fires
 * (15 s by default), onProbablySuspended marks the session Suspended and calls the API's
 * suspendSession. A later resume from Suspended stamps a new session start and sends a resume
 * request with location, timezone, the ad need list and the precache list; a successful response
 * schedules an ad body request. setAdManager must be called before any resume from Suspended, and
 * the two synchronized methods keep main-thread and timer-thread status changes from interleaving.
 */
package com.peltabex.mediation;

import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.peltabex.mediation.ads.AdAdapterIdentifier;
import com.peltabex.mediation.ads.AdBodyRequestManager;
import com.peltabex.mediation.ads.AdManager;
import com.peltabex.mediation.analytics.UserInfoManager;
import com.peltabex.mediation.api.API;
import com.peltabex.mediation.api.Action;
import com.peltabex.mediation.api.Response;
import com.peltabex.mediation.caching.VastCacheManager;
import com.peltabex.mediation.location.LocationService;
import com.peltabex.mediation.log.FuseLog;
import com.peltabex.mediation.util.ISessionTimestampProvider;
import com.peltabex.mediation.util.StringUtil;
import com.peltabex.mediation.util.TimezoneInfo;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityMonitor implements Application.ActivityLifecycleCallbacks, ISessionTimestampProvider {
    private static final String TAG = "ActivityMonitor";
    /**
     * Default delay, 15 000 ms, between pausing the tracked activity and declaring the session
     * suspended.
     */
    private static final int DEFAULT_SUSPEND_TIMEOUT_MS = 15 * 1000;

    /**
     * Start time of the current session in epoch milliseconds; set at construction and replaced
     * only on a resume from Suspended.
     */
    private long mSessionTimestampMS = new Date().getTime();
    /**
     * Starts Active, so the first resume after construction sends no resume request.
     */
    @NonNull
    private SessionStatus mSessionStatus = SessionStatus.Active;
    private int mSuspendTimeout;
    @NonNull
    private final API mApi;
    @NonNull
    private final UserInfoManager mUserInfoManager;
    @NonNull
    private final ActivityProvider mActivityProvider;
    @NonNull
    private final ActivityTimer mTimer;
    @NonNull
    private final LocationService mLocationService;
    @NonNull
    private final TimezoneInfo mTimezoneInfo;
    /**
     * Not set by the constructor; assigned only through setAdManager and dereferenced on a resume
     * from Suspended.
     */
    @NonNull
    private AdManager mAdManager;
    @NonNull
    private final AdBodyRequestManager mAdBodyRequestManager;
    @NonNull
    private final VastCacheManager mVastCacheManager;

    /**
     * Supplies a fresh ActivityTimer; the package-private overload lets a caller pass in its own
     * timer.
     */
    public ActivityMonitor(@NonNull Activity activity,
                           @NonNull ActivityProvider activityProvider,
                           @NonNull API api,
                           @NonNull UserInfoManager userInfoManager,
                           @NonNull LocationService locationService,
                           @NonNull TimezoneInfo timezoneInfo,
                           @NonNull AdBodyRequestManager adBodyRequestManager,
                           @NonNull VastCacheManager vastCacheManager) {
        this(activity, activityProvider, api, userInfoManager, locationService, timezoneInfo, adBodyRequestManager, vastCacheManager, new ActivityTimer());

    }

    ActivityMonitor(@NonNull Activity activity,
                    @NonNull ActivityProvider activityProvider,
                    @NonNull API api,
                    @NonNull UserInfoManager userInfoManager,
                    @NonNull LocationService locationService,
                    @NonNull TimezoneInfo timezoneInfo,
                    @NonNull AdBodyRequestManager adBodyRequestManager,
                    @NonNull VastCacheManager vastCacheManager,
                    @NonNull ActivityTimer timer) {
        this.mApi = api;
        this.mUserInfoManager = userInfoManager;
        this.mActivityProvider = activityProvider;
        this.mTimer = timer;
        // The timer calls back onProbablySuspended on this instance, so the listener is wired
        // before any pause can start the timer.
        mTimer.setListener(this);
        this.mLocationService = locationService;
        this.mTimezoneInfo = timezoneInfo;
        mAdBodyRequestManager = adBodyRequestManager;
        mVastCacheManager = vastCacheManager;
        setSuspendTimeout(DEFAULT_SUSPEND_TIMEOUT_MS);
        // Registering on the Application delivers callbacks for every activity of the app; the
        // passed activity is used for nothing else.
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    /**
     * The timer reads the stored timeout only when it schedules the next pause timer.
     */
    private void setSuspendTimeout(int timeoutMS) {
        mSuspendTimeout = timeoutMS;
        mTimer.setSuspendTimeout(mSuspendTimeout);
    }

    public SessionStatus getSessionStatus() {
        return mSessionStatus;
    }

    @Override
    public long getSessionTimestampMS() {
        return mSessionTimestampMS;
    }

    @Override
    public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
        // For now, do nothing.
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // For now, do nothing.
    }

    @Override
    public synchronized void onActivityResumed(final Activity activity) {
        FuseLog.i(TAG, "Activity Resumed: " + activity.getClass().getCanonicalName());

        // Cancelling a pending suspend lets the user move between activities within the timeout
        // without ending the session.
        mTimer.cancelPauseTimer();

        // This becomes the activity that onActivityPaused compares against.
        mActivityProvider.set(activity);

        if (mSessionStatus == SessionStatus.Suspended) {
            // The session is being resumed, so change the session timestamp.
            boolean optOut = mUserInfoManager.getOptOut();
            // A resume from Active or PossiblySuspended keeps the old timestamp; only a resume
            // after a real suspend starts a new session time.
            mSessionTimestampMS = new Date().getTime();

            // When the user has opted out, location and timezone are all sent as null.
            Location location;
            if (optOut) {
                location = null;
            } else {
                location = mLocationService.getRawLastKnownLocation(mActivityProvider.get());
            }
            // Boxed Doubles let a missing location be sent as null rather than as 0.
            Double latitude = location != null ? location.getLatitude() : null;
            Double longitude = location != null ? location.getLongitude() : null;
            Double locationAccuracy = location != null ? (double) location.getAccuracy() : null;
            String tzName;
            String tzOffset;
            if (optOut) {
                tzName = null;
                tzOffset = null;
            } else {
                tzName = mTimezoneInfo.getTimezoneAbbreviation();
                tzOffset = String.valueOf(mTimezoneInfo.getTimezoneOffset());
            }

            AdAdapterIdentifier[] needlist = mAdManager.getNeedList();
            // An empty need list is sent as "-1"; otherwise the identifiers are comma-joined, e.g.
            // two entries A and B give "A,B".
            String needlistString = (needlist.length == 0) ? "-1" : StringUtil.join(needlist, ",");
            String precacheList = mVastCacheManager.getPrecacheListAsString();
            mApi.resumeSession(latitude, longitude, locationAccuracy, tzName, tzOffset, needlistString, precacheList, new Action.ActionListener<ActivityMonitor>(this) {

                @Override
                public void onActionRequestCompleted(ActivityMonitor api, Response response) {
                    // The response can override the ad fetch delay; without it the delay is 30 000
                    // ms.
                    int autoFetchDelayMs = response.autoFetchAdsDelay != null ? response.autoFetchAdsDelay : 30 * 1000;
                    mAdBodyRequestManager.postRequest(autoFetchDelayMs);
                }

                // A failed resume is ignored: no ad request is posted, yet the status below still
                // becomes Active.
                @Override
                public void onActionRequestFailed(ActivityMonitor api, @NonNull FuseError fuseError) {

                }
            });
        }
        // Set on every resume, so a PossiblySuspended session returns to Active and a timer that
        // fires later finds nothing to do.
        mSessionStatus = SessionStatus.Active;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // If our internal reference to the current activity is being paused
        // (onActivityResumed() just set a new reference before onActivityPaused()
        // was invoked for the activity that gave up its reference), start the
        // timer that will then put this Fuse SDK into a "suspended" state.
        if (activity == mActivityProvider.get()) {
            // This status flag is what onProbablySuspended checks when the timer fires.
            mSessionStatus = SessionStatus.PossiblySuspended;
            mTimer.startPauseTimer();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // For now, do nothing.
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // For now, do nothing.
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // For now, do nothing.
    }

    /**
     * Runs on the Timer's own thread, suspendTimeout ms after the pause, not on the main thread.
     * A resume that came first leaves the session active.
     */
    public synchronized void onProbablySuspended() {
        // If a resume ran before the timer fired, the status is Active and nothing is sent.
        if (mSessionStatus == SessionStatus.PossiblySuspended) {
            mSessionStatus = SessionStatus.Suspended;
            // Sends one suspend per timer expiry; the null argument means the result is not
            // handled.
            mApi.suspendSession(null);
        }
    }

    /**
     * Active becomes PossiblySuspended when the tracked activity pauses, and Suspended when the
     * timer fires; any resume returns it to Active.
     */
    enum SessionStatus {
        Active,
        PossiblySuspended,
        Suspended
    }

    public void setAdManager(@NonNull AdManager adManager){
        this.mAdManager = adManager;
    }

    /**
     * Holds at most one pending java.util.Timer and runs its callback on that Timer's own thread.
     */
    public static class ActivityTimer {
        private ActivityMonitor listener;
        private int suspendTimeout;
        private Timer timer;

        /**
         * A cancelled Timer can't schedule again, so it is dropped and startPauseTimer creates a
         * new one.
         */
        public void cancelPauseTimer() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

        public void setListener(ActivityMonitor listener) {
            this.listener = listener;
        }

        public void setSuspendTimeout(int suspendTimeout) {
            this.suspendTimeout = suspendTimeout;
        }

        public void startPauseTimer() {
            // The Timer is not cleared after firing, so until a resume cancels it, further pauses
            // start no new timer; a second pause while one is pending keeps the first deadline.
            if (timer == null) {
                timer = new Timer();

                // A one-shot task that runs once after suspendTimeout milliseconds.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        listener.onProbablySuspended();
                    }

                }, suspendTimeout);
            }
        }
    }
}
