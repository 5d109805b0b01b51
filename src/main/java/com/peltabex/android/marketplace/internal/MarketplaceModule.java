package com.peltabex.android.marketplace.internal;

import dagger.Module;

/**
 * No longer provides anything; kept for the component builder's deprecated setter.
 */
@Module
public class MarketplaceModule {
}
