package com.peltabex.android.analytics.internal.action;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * An action run on a target. A synchronous action has its error and results once execute returns;
 * an asynchronous one calls its completion handler when it has them.
 */
public abstract class Action<T> {
    protected JsonObject mError = null;
    protected JsonArray mResults = new JsonArray();
    protected Runnable mCompletionHandler = null;

    public abstract void execute(T target);

    public boolean isSynchronous() {
        return true;
    }

    public JsonObject getError() {
        return mError;
    }

    public JsonArray getResults() {
        return mResults;
    }

    public void setCompletionHandler(Runnable completionHandler) {
        mCompletionHandler = completionHandler;
    }
}
