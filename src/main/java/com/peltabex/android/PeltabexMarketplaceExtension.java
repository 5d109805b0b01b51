/*
 * resolve builds the Dagger component from a module wrapping the SDK context, and the component
 * injects the two annotated fields. onCreate then adds the partner block provider to the context's
 * schema, and getApi returns the injected API.
 */
package com.peltabex.android;

import com.peltabex.android.marketplace.PeltabexMarketplaceApi;
import com.peltabex.android.marketplace.internal.BaseMarketplaceModule;
import com.peltabex.android.marketplace.internal.DaggerMarketplaceComponent;
import com.peltabex.android.marketplace.internal.MarketplaceComponent;
import com.peltabex.android.marketplace.internal.partner.data.provider.PartnerBlockProvider;

import javax.inject.Inject;

/**
 * Implements {@link PeltabexExtension} for the marketplace: partners and their configuration.
 */
public class PeltabexMarketplaceExtension extends PeltabexExtension<MarketplaceComponent, PeltabexMarketplaceApi> {
    /**
     * Extension name for the marketplace.
     */
    public static final String EXTENSION_NAME = "com.peltabex.extension.marketplace";

    /**
     * Set when resolve calls the component's inject method; stays null before that, and also if
     * the component has no inject method that accepts this class.
     */
    @Inject
    PeltabexMarketplaceApi mMarketplaceApi;

    @Inject
    PartnerBlockProvider mPartnerBlockProvider;

    PeltabexMarketplaceExtension() {
    }

    @Override
    protected void onCreate(PeltabexContext peltabex) {
        peltabex.registerDataProvider(mPartnerBlockProvider);
    }

    @Override
    protected MarketplaceComponent onResolve(PeltabexContext peltabex) {
        return DaggerMarketplaceComponent.builder()
                .baseMarketplaceModule(new BaseMarketplaceModule(peltabex))
                .build();
    }

    @Override
    public PeltabexMarketplaceApi getApi() {
        return mMarketplaceApi;
    }
}
