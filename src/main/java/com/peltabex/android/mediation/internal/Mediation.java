/*
 * Acts as the partner named "fuse" and starts the internal mediation SDK once it has both a
 * configuration and an Activity. Configuration arrives from PartnerManager through
 * onPartnerInitConfig; Activities arrive as lifecycle events on the bus it joins in the
 * constructor. Either arrival can trigger initInternalSdk. The SDK's callbacks return through
 * MediationListenerImpl. A login error clears the pending flag and retries, allowing up to
 * maxInitRetries retries after the first request. A session start registers the content mediator
 * and marks the partner initialized, after which new configuration is ignored.
 */
package com.peltabex.android.mediation.internal;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.squareup.otto.Subscribe;
import com.peltabex.android.PeltabexContext;
import com.peltabex.android.analytics.PeltabexLifeCycleTracker;
import com.peltabex.android.logger.PeltabexLogger;
import com.peltabex.android.marketing.PeltabexContentMediator;
import com.peltabex.android.marketplace.internal.partner.PeltabexPartner;
import com.peltabex.android.marketplace.internal.partner.PeltabexPartnerInitializer;
import com.peltabex.android.mediation.internal.content.MediationContentMediator;
import com.peltabex.mediation.FuseError;
import com.peltabex.mediation.FuseSDK;
import com.peltabex.mediation.FuseSDKListener;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class Mediation implements PeltabexPartner, PeltabexPartnerInitializer {
	private static final String LOG_TAG = Mediation.class.getSimpleName();

	private static final String PARTNER_NAME = "fuse";

	/**
	 * Read once when the class loads, from the SDK's own version; getVersion returns it and the
	 * init log line prints it.
	 */
	private static final String INTERNAL_SDK_VERSION = FuseSDK.libraryVersion();

	private static final String INTERNAL_SDK_PLATFORM_NATIVE = "peltabex-android";
	private static final String INTERNAL_SDK_PLATFORM_TEMPLATE_PLUGIN = "peltabex-%1$s-android";

	private static final String SDK_PLUGIN_NAME_DELIMITER = ":";

	/**
	 * An anonymous ArrayList subclass filled in an instance initializer; the same mutable list
	 * instance goes to every caller of getReflectedPropertyKeys.
	 */
	private static final List<String> SDK_REFLECTED_PROPERTY_KEYS = new ArrayList<String>() {
		{
			add("sdk.plugin");
		}
	};

	private PeltabexContext mPeltabex;
	private PeltabexLogger mLogger;

	/**
	 * Stays null until a partner configuration parses; each later valid configuration replaces it
	 * while the partner is not yet initialized.
	 */
	private MediationConfig mCurrentConfig = null;
	private boolean mIsInitialized = false;

	private Activity mCurrentActivity = null;

	/**
	 * Counts the init requests sent. For example, with maxInitRetries 2 the counts 0, 1 and 2 pass
	 * the check, so at most three requests go out.
	 */
	private int mInitRetriesCount = 0;
	/**
	 * True while a request awaits a session start or a login error, so a second trigger during
	 * that wait sends nothing.
	 */
	private boolean mIsWaitingForInit = false;

	private MediationContentMediator mMediator;

	public Mediation(PeltabexContext peltabex, MediationContentMediator mediator) {
		mPeltabex = peltabex;
		mLogger = peltabex.getLogger();
		mMediator = mediator;

		// Register as a subscriber on PeltabexBus
		peltabex.getCoreComponent().bus().register(this);
	}

	private void initInternalSdk() {
		mLogger.i(LOG_TAG, "Initializing internal mediation SDK");

		// The checks and the init call below use these locals, so both read the same config and
		// Activity.
		MediationConfig config = mCurrentConfig;
		// Without a config, a non-empty gameId and an Activity, the method only logs and returns,
		// and the attempt is not counted.
		Activity activity = mCurrentActivity;

		// Check if have all objects we need for initialization
		if (config != null && !TextUtils.isEmpty(config.gameId) && activity != null) {
			// Check if mInitRetriesCount is in limit of amount allowed to
			// initialize internal SDK
			if (mInitRetriesCount <= config.maxInitRetries) {
				// Skip if a previous init request is still pending
				if (!mIsWaitingForInit) {
					// The attempt is counted and marked pending before FuseSDK.init, so a login
					// error callback already sees it included.
					mInitRetriesCount++;
					mIsWaitingForInit = true;

					mLogger.i(LOG_TAG, "Sending internal mediation SDK session request: sdkVersion=" + getVersion());

					String platform = INTERNAL_SDK_PLATFORM_NATIVE;
					String pluginName;
					if (!TextUtils.isEmpty(config.sdkPlugin)) {
						// The first token between ':' delimiters names the plugin. For example,
						// sdkPlugin "unity:5" gives platform "peltabex-unity-android". With no
						// token, the platform stays "peltabex-android".
						StringTokenizer tokenizer = new StringTokenizer(config.sdkPlugin, SDK_PLUGIN_NAME_DELIMITER);
						// StringTokenizer skips empty tokens, so ":x" gives plugin "x", while ":"
						// alone yields no token and keeps the native platform.
						if (tokenizer.hasMoreTokens()) {
							pluginName = tokenizer.nextToken();
							if (!TextUtils.isEmpty(pluginName)) {
								platform = String.format(INTERNAL_SDK_PLATFORM_TEMPLATE_PLUGIN, pluginName);
							}
						}
					}

					FuseSDK.setPlatform(platform);
					// Each attempt gets a new listener, whose callbacks feed onSessionLoginError
					// and onSessionStartReceived.
					FuseSDK.init(config.gameId, activity, InitOptionsUtil.create(mPeltabex), createInternalListener());

					mLogger.i(LOG_TAG, "Sent internal mediation SDK session request");
				}
			}
		}
	}

	/**
	 * Protected so a subclass can supply another listener; the default ties the callbacks to this
	 * instance and the content mediator.
	 */
	protected FuseSDKListener createInternalListener() {
		return new MediationListenerImpl(this, mMediator);
	}

	/**
	 * Mediation is its own initializer, so PartnerManager calls onPartnerInitConfig on this same
	 * object.
	 */
	@Override
	public PeltabexPartnerInitializer getInitializer() {
		return this;
	}

	@Override
	public String getName() {
		return PARTNER_NAME;
	}

	@Override
	public List<String> getReflectedPropertyKeys() {
		return SDK_REFLECTED_PROPERTY_KEYS;
	}

	@Override
	public String getVersion() {
		return INTERNAL_SDK_VERSION;
	}

	@Subscribe
	public void handleActivityTrackEvent(PeltabexLifeCycleTracker.ActivityTrackEvent activityTrackEvent) {
		mLogger.d(LOG_TAG, "Handling ActivityTrackEvent activity=" + activityTrackEvent.mActivity + " activityState=" + activityTrackEvent.mActivityState);

		// Track the current Activity activated by the end-user
		switch (activityTrackEvent.mActivityState) {
			case CREATED:
			case STARTED:
			case RESUMED:
				// CREATED, STARTED or RESUMED each replace the reference, but only the first one,
				// seen when no Activity was known, tries to start init; other states leave the
				// reference unchanged.
				boolean firstKnownActivity = mCurrentActivity == null;
				mCurrentActivity = activityTrackEvent.mActivity;

				mLogger.d(LOG_TAG, "Set current Activity mCurrentActivity=" + mCurrentActivity + " isFirstKnownActivity=" + firstKnownActivity);

				if (firstKnownActivity && !isInitialized()) {
					initInternalSdk();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public boolean isInitialized() {
		return mIsInitialized;
	}

	/**
	 * Synchronized, like the session callbacks, so the config and init flags change under one
	 * lock.
	 */
	@Override
	public synchronized void onPartnerInitConfig(String partnerName, JsonElement partnerData) {
		// Check that internal SDK is not initialized yet
		if (!isInitialized()) {
			// A name other than "fuse" or null data is logged as an invalid config; once
			// initialized, every call is ignored without logging.
			if (PARTNER_NAME.equals(partnerName) && partnerData != null) {
				try {
					// Each valid configuration replaces the previous one, but the retry counter is
					// kept, so a new config does not restore attempts already used.
					mCurrentConfig = mPeltabex.getCoreComponent().gson().fromJson(partnerData, MediationConfig.class);

					// If no Activity is known yet, this returns without sending; the first
					// lifecycle event then starts init.
					initInternalSdk();
				} catch (JsonSyntaxException syntaxException) {
					mLogger.e(LOG_TAG, "Failed to initialize internal mediation SDK due to invalid partnerData", syntaxException);
				}
			} else {
				mLogger.e(LOG_TAG, "Failed to initialize internal mediation SDK due to invalid config: partnerName=" + partnerName + " partnerData=" + partnerData);
			}
		}
	}

	synchronized void onSessionLoginError(FuseError error) {
		mLogger.w(LOG_TAG, "onSessionLoginError error=" + error);

		// Clearing the pending flag lets the following initInternalSdk send again; retrying stops
		// once the counter passes maxInitRetries.
		mIsWaitingForInit = false;

		initInternalSdk();
	}

	synchronized void onSessionStartReceived() {
		mLogger.i(LOG_TAG, "onSessionStartReceived");

		// Register the Peltabex content mediator once the internal SDK session
		// has started
		PeltabexContentMediator.register(mPeltabex, mMediator);

		// Mark partner as initialized
		mIsInitialized = true;
		// With mIsInitialized set and nothing pending, configuration and Activity events no longer
		// reach initInternalSdk.
		mIsWaitingForInit = false;
	}
}
