/*
 * Each method passes its tag and message unchanged to the Log call of the same level; the
 * three-argument error method also passes the Throwable so its stack trace is logged.
 */
package com.peltabex.android.logger;

import android.util.Log;

/**
 * The SDK's logger, writing to android.util.Log.
 */
public class PeltabexLogger {

    public void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
