/*
 * Gives marketing code typed reads and writes of user attributes. Each getter and put overload
 * forwards to the matching static PeltabexUserAttributes method, passing the context's Peltabex
 * instance as the first argument. The getters return boxed types, so callers should be ready for
 * null results.
 */
package com.peltabex.android.marketing.internal;

import com.peltabex.android.analytics.internal.action.ActionContext;
import com.peltabex.android.analytics.provider.PeltabexUserAttributes;

import java.util.Date;

/**
 * Every call reads mActionContext.mPeltabex at the time of the call, and nothing is cached here.
 */
public class UserAttributeConnector {

    private final ActionContext mActionContext;

    /**
     * The context is dereferenced on every call, so a null here fails with a NullPointerException
     * on first use, not at construction.
     */
    public UserAttributeConnector(ActionContext actionContext) {
        mActionContext = actionContext;
    }

    public Boolean getBoolean(String key) {
        return PeltabexUserAttributes.getBoolean(mActionContext.mPeltabex, key);
    }

    public String getString(String key) {
        return PeltabexUserAttributes.getString(mActionContext.mPeltabex, key);
    }

    public Float getFloat(String key) {
        return PeltabexUserAttributes.getFloat(mActionContext.mPeltabex, key);
    }

    public Integer getInteger(String key) {
        return PeltabexUserAttributes.getInteger(mActionContext.mPeltabex, key);
    }

    public Date getDatetime(String key) {
        return PeltabexUserAttributes.getDatetime(mActionContext.mPeltabex, key);
    }

    /**
     * The overload is chosen by the argument's static type, so a bare null literal is ambiguous
     * and will not compile; cast it, for example (String) null.
     */
    public void put(String key, Boolean value) {
        PeltabexUserAttributes.put(mActionContext.mPeltabex, key, value);
    }

    public void put(String key, String value) {
        PeltabexUserAttributes.put(mActionContext.mPeltabex, key, value);
    }

    public void put(String key, Float value) {
        PeltabexUserAttributes.put(mActionContext.mPeltabex, key, value);
    }

    public void put(String key, Integer value) {
        PeltabexUserAttributes.put(mActionContext.mPeltabex, key, value);
    }

    public void put(String key, Date value) {
        PeltabexUserAttributes.put(mActionContext.mPeltabex, key, value);
    }
}
