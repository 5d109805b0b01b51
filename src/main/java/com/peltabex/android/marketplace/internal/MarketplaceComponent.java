/*
 * Dagger component that joins the base, partner and API modules under one singleton scope. inject
 * fills the marketplace extension's injected fields.
 */
package com.peltabex.android.marketplace.internal;

import com.peltabex.android.PeltabexMarketplaceExtension;
import com.peltabex.android.marketplace.internal.partner.PartnerModule;

import javax.inject.Singleton;

import dagger.Component;

@Singleton
@Component(modules = {BaseMarketplaceModule.class, PartnerModule.class, MarketplaceApiModule.class})
public interface MarketplaceComponent {

    void inject(PeltabexMarketplaceExtension peltabexMarketplaceExtension);
}
