package com.peltabex.android.marketing.internal.billboard;

import com.peltabex.android.marketing.PeltabexBillboard;
import com.peltabex.android.marketing.internal.content.MarketingContent;

/**
 * A scope's billboard with the app's handler and the content attached to it, if any.
 */
public class Billboard extends PeltabexBillboard {
    private final String mScope;
    private final PeltabexBillboard.Handler mHandler;
    MarketingContent<?> mContent = null;

    public Billboard(String scope, PeltabexBillboard.Handler handler) {
        mScope = scope;
        mHandler = handler;
    }

    @Override
    public String getScope() {
        return mScope;
    }

    public PeltabexBillboard.Handler getHandler() {
        return mHandler;
    }
}
