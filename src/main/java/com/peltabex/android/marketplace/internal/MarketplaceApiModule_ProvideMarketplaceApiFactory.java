/*
 * Supplies a PeltabexMarketplaceApi by taking a PartnerManager from its provider and passing it to
 * MarketplaceApiModule. get() does this on every call and rejects a null result. Any caching comes
 * from whoever wraps this factory: the component wraps both this factory and the manager provider
 * in DoubleCheck, so one manager and one API are used.
 */
package com.peltabex.android.marketplace.internal;

import com.peltabex.android.marketplace.PeltabexMarketplaceApi;
import com.peltabex.android.marketplace.internal.partner.manager.PartnerManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MarketplaceApiModule_ProvideMarketplaceApiFactory implements Factory<PeltabexMarketplaceApi> {
    private final MarketplaceApiModule module;
    private final Provider<PartnerManager> partnerManagerProvider;

    public MarketplaceApiModule_ProvideMarketplaceApiFactory(
            MarketplaceApiModule module, Provider<PartnerManager> partnerManagerProvider) {
        assert module != null;
        this.module = module;
        assert partnerManagerProvider != null;
        this.partnerManagerProvider = partnerManagerProvider;
    }

    public static Factory<PeltabexMarketplaceApi> create(
            MarketplaceApiModule module, Provider<PartnerManager> partnerManagerProvider) {
        return new MarketplaceApiModule_ProvideMarketplaceApiFactory(module, partnerManagerProvider);
    }

    /**
     * Calls the module with a manager the caller supplies, without the null check that get()
     * applies.
     */
    public static PeltabexMarketplaceApi proxyProvideMarketplaceApi(
            MarketplaceApiModule instance, PartnerManager partnerManager) {
        return instance.provideMarketplaceApi(partnerManager);
    }

    @Override
    public PeltabexMarketplaceApi get() {
        // The manager provider is consulted on each call; nothing is cached here.
        return Preconditions.checkNotNull(
                module.provideMarketplaceApi(partnerManagerProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
