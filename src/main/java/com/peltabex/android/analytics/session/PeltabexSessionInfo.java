/*
 * Keeps a session counter and a start time in milliseconds in private preferences. getLatest reads
 * both fresh into an immutable snapshot, and startSession writes the latest number plus one with
 * the current time.
 */
package com.peltabex.android.analytics.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.peltabex.android.PeltabexContext;

/**
 * The number and start time of the app's latest session, kept across restarts.
 */
public class PeltabexSessionInfo {
    private static final String PREFERENCES = "peltabex_session";
    private static final String KEY_NUMBER = "number";
    private static final String KEY_START = "start";

    public final int sessionNumber;
    public final long startTimestamp;

    private PeltabexSessionInfo(int sessionNumber, long startTimestamp) {
        this.sessionNumber = sessionNumber;
        this.startTimestamp = startTimestamp;
    }

    private static SharedPreferences preferences(PeltabexContext peltabex) {
        return peltabex.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * @return the latest session; number 0 before the first session starts
     */
    public static PeltabexSessionInfo getLatest(PeltabexContext peltabex) {
        SharedPreferences preferences = preferences(peltabex);
        return new PeltabexSessionInfo(preferences.getInt(KEY_NUMBER, 0), preferences.getLong(KEY_START, 0));
    }

    public static void startSession(PeltabexContext peltabex) {
        // With nothing stored, the default 0 makes the first session number 1; a stored 4 becomes
        // 5, and its start is reset to now.
        preferences(peltabex).edit()
                .putInt(KEY_NUMBER, getLatest(peltabex).sessionNumber + 1)
                .putLong(KEY_START, System.currentTimeMillis())
                .apply();
    }
}
