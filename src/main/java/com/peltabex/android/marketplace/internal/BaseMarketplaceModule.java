/*
 * Dagger module that hands the SDK context given at construction to the marketplace component's
 * bindings.
 */
package com.peltabex.android.marketplace.internal;

import com.peltabex.android.PeltabexContext;

import dagger.Module;
import dagger.Provides;

@Module
public class BaseMarketplaceModule {
    private final PeltabexContext mPeltabex;

    public BaseMarketplaceModule(PeltabexContext peltabex) {
        mPeltabex = peltabex;
    }

    @Provides
    PeltabexContext providePeltabexContext() {
        return mPeltabex;
    }
}
