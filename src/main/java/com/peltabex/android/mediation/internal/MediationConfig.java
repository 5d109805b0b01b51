package com.peltabex.android.mediation.internal;

import com.google.gson.annotations.SerializedName;

/**
 * The "fuse" partner's data in the partners configuration, e.g.
 * {"game_id": "my-game", "max_init_retries": 2, "sdk_plugin": "unity:5"}.
 */
class MediationConfig {
	/**
	 * The game id the ad-mediation SDK is started with; without one it is not started.
	 */
	@SerializedName("game_id")
	String gameId;

	/**
	 * How many times a failed session login is retried (0 when absent).
	 */
	@SerializedName("max_init_retries")
	int maxInitRetries;

	/**
	 * The engine plugin the app runs in, "name:version"; absent for a native app.
	 */
	@SerializedName("sdk_plugin")
	String sdkPlugin;
}
