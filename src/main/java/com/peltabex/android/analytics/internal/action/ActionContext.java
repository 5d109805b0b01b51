/*
 * Holds the SDK context that actions run with, in a public final field.
 */
package com.peltabex.android.analytics.internal.action;

import com.peltabex.android.PeltabexContext;

/**
 * What actions run with.
 */
public class ActionContext {
    public final PeltabexContext mPeltabex;

    public ActionContext(PeltabexContext peltabex) {
        mPeltabex = peltabex;
    }
}
