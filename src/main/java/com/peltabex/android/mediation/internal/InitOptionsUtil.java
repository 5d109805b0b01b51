package com.peltabex.android.mediation.internal;

import com.peltabex.android.PeltabexContext;

import java.util.HashMap;

/**
 * The options the ad-mediation SDK's init takes.
 */
final class InitOptionsUtil {
	static final String KEY_PACKAGE_NAME = "package_name";

	private InitOptionsUtil() {
	}

	/**
	 * @return the app's package name, under {@link #KEY_PACKAGE_NAME}
	 */
	static HashMap<String, String> create(PeltabexContext peltabex) {
		HashMap<String, String> options = new HashMap<>();
		options.put(KEY_PACKAGE_NAME, peltabex.getPackageName());
		return options;
	}
}
