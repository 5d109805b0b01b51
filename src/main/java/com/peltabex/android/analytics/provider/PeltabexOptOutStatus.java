/*
 * A single boolean under one key in private preferences; get reads it fresh on each call, and set
 * writes through apply.
 */
package com.peltabex.android.analytics.provider;

import android.content.Context;
import android.content.SharedPreferences;

import com.peltabex.android.PeltabexContext;

/**
 * Whether the app's user opted out, kept across restarts; false until set.
 */
public class PeltabexOptOutStatus {
    private static final String PREFERENCES = "peltabex_opt_out";
    private static final String KEY_OPT_OUT = "opt_out";

    private PeltabexOptOutStatus() {
    }

    private static SharedPreferences preferences(PeltabexContext peltabex) {
        return peltabex.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean get(PeltabexContext peltabex) {
        return preferences(peltabex).getBoolean(KEY_OPT_OUT, false);
    }

    public static void set(PeltabexContext peltabex, boolean optOut) {
        // apply updates the in-memory value at once, so a following get already sees the new flag.
        preferences(peltabex).edit().putBoolean(KEY_OPT_OUT, optOut).apply();
    }
}
