/*
 * Builds its Dagger component around the SDK context; on creation it obtains the billboard manager
 * and registers the no-view and flexible content mediators with the content factory.
 */
package com.peltabex.android;

import com.peltabex.android.marketing.internal.content.DaggerMarketingComponent;
import com.peltabex.android.marketing.internal.content.MarketingComponent;

/**
 * Implements {@link PeltabexExtension} for marketing content shown on billboards.
 */
public class PeltabexMarketingExtension extends PeltabexExtension<MarketingComponent, Void> {
    /**
     * Extension name for marketing.
     */
    public static final String EXTENSION_NAME = "com.peltabex.extension.marketing";

    PeltabexMarketingExtension() {
    }

    @Override
    protected void onCreate(PeltabexContext peltabex) {
        // The result is discarded; the call only makes the component provide the manager now.
        getComponent().billboardManager();
        getComponent().contentFactory().register(getComponent().noViewContentMediator());
        getComponent().contentFactory().register(getComponent().flexibleContentMediator());
    }

    @Override
    protected MarketingComponent onResolve(PeltabexContext peltabex) {
        return DaggerMarketingComponent.builder()
                .peltabexContext(peltabex)
                .build();
    }
}
