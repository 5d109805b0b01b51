/*
 * Binds the marketplace API to a Marketplace built around the injected partner manager; the
 * binding is scoped as a singleton, so each component builds it once.
 */
package com.peltabex.android.marketplace.internal;

import com.peltabex.android.marketplace.PeltabexMarketplaceApi;
import com.peltabex.android.marketplace.internal.partner.manager.PartnerManager;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

@Module
public class MarketplaceApiModule {

    @Provides
    @Singleton
    PeltabexMarketplaceApi provideMarketplaceApi(PartnerManager partnerManager) {
        return new Marketplace(partnerManager);
    }
}
