/*
 * Declares the Dagger singleton bindings for the partner layer. One binding is a PartnerManager
 * built from the context's data store, logger, Gson and JSON parser. The other is a
 * PartnerBlockProvider that wraps that manager. Because the provider method takes the manager as a
 * parameter, Dagger supplies the manager first.
 */
package com.peltabex.android.marketplace.internal.partner;

import com.peltabex.android.PeltabexContext;
import com.peltabex.android.marketplace.internal.partner.data.provider.PartnerBlockProvider;
import com.peltabex.android.marketplace.internal.partner.manager.PartnerManager;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class PartnerModule {

    @Provides
    @Singleton
    public PartnerBlockProvider providePartnerBlockProvider(PeltabexContext peltabex, PartnerManager partnerManager) {
        return new PartnerBlockProvider(partnerManager, peltabex.getCoreComponent().gson());
    }

    @Provides
    @Singleton
    public PartnerManager providesPartnerManager(PeltabexContext peltabex) {
        return new PartnerManager(peltabex.getDataStore(), peltabex.getLogger(), peltabex.getCoreComponent().gson(), peltabex.getCoreComponent().jsonParser());
    }
}
