/*
 * Wires the marketplace dependency graph. Builder collects the modules; build() requires the base
 * module and creates defaults for the others. initialize then creates the providers in dependency
 * order: context, partner manager, API and partner block provider. Each is wrapped in DoubleCheck,
 * so one component hands out a single instance of each. inject fills a
 * PeltabexMarketplaceExtension with the API and the block provider.
 */
package com.peltabex.android.marketplace.internal;

import com.peltabex.android.PeltabexContext;
import com.peltabex.android.PeltabexMarketplaceExtension;
import com.peltabex.android.PeltabexMarketplaceExtension_MembersInjector;
import com.peltabex.android.marketplace.PeltabexMarketplaceApi;
import com.peltabex.android.marketplace.internal.partner.PartnerModule;
import com.peltabex.android.marketplace.internal.partner.PartnerModule_ProvidePartnerBlockProviderFactory;
import com.peltabex.android.marketplace.internal.partner.PartnerModule_ProvidesPartnerManagerFactory;
import com.peltabex.android.marketplace.internal.partner.data.provider.PartnerBlockProvider;
import com.peltabex.android.marketplace.internal.partner.manager.PartnerManager;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerMarketplaceComponent implements MarketplaceComponent {
    /**
     * Every provider field is assigned once in initialize and read by the providers created after
     * it.
     */
    private Provider<PeltabexContext> providePeltabexContextProvider;

    private Provider<PartnerManager> providesPartnerManagerProvider;

    private Provider<PeltabexMarketplaceApi> provideMarketplaceApiProvider;

    private Provider<PartnerBlockProvider> providePartnerBlockProvider;

    private MembersInjector<PeltabexMarketplaceExtension> peltabexMarketplaceExtensionMembersInjector;

    private DaggerMarketplaceComponent(Builder builder) {
        assert builder != null;
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(final Builder builder) {

        // The order of these assignments matters: each later factory reads earlier fields, so
        // moving a line above the one it depends on would pass a null provider.
        this.providePeltabexContextProvider = DoubleCheck.provider(BaseMarketplaceModule_ProvidePeltabexContextFactory.create(builder.baseMarketplaceModule));

        this.providesPartnerManagerProvider =
                DoubleCheck.provider(
                        PartnerModule_ProvidesPartnerManagerFactory.create(
                                builder.partnerModule, providePeltabexContextProvider));

        this.provideMarketplaceApiProvider =
                DoubleCheck.provider(
                        MarketplaceApiModule_ProvideMarketplaceApiFactory.create(
                                builder.marketplaceApiModule, providesPartnerManagerProvider));

        // The block provider shares the context and partner manager providers, so it gets the same
        // instances as the API.
        this.providePartnerBlockProvider =
                DoubleCheck.provider(
                        PartnerModule_ProvidePartnerBlockProviderFactory.create(
                                builder.partnerModule, providePeltabexContextProvider, providesPartnerManagerProvider));

        this.peltabexMarketplaceExtensionMembersInjector =
                PeltabexMarketplaceExtension_MembersInjector.create(provideMarketplaceApiProvider, providePartnerBlockProvider);
    }

    @Override
    public void inject(PeltabexMarketplaceExtension peltabexMarketplaceExtension) {
        peltabexMarketplaceExtensionMembersInjector.injectMembers(peltabexMarketplaceExtension);
    }

    public static final class Builder {
        private BaseMarketplaceModule baseMarketplaceModule;
        private PartnerModule partnerModule;
        private MarketplaceApiModule marketplaceApiModule;

        private Builder() {
        }

        public MarketplaceComponent build() {
            // The base module is the only module without a default, so it alone must be set before
            // build; otherwise an IllegalStateException is thrown.
            if (baseMarketplaceModule == null) {
                throw new IllegalStateException(
                        BaseMarketplaceModule.class.getCanonicalName() + " must be set");
            }
            if (partnerModule == null) {
                this.partnerModule = new PartnerModule();
            }
            if (marketplaceApiModule == null) {
                this.marketplaceApiModule = new MarketplaceApiModule();
            }
            return new DaggerMarketplaceComponent(this);
        }

        /**
         * A null module throws a NullPointerException here, not later in build.
         */
        public Builder baseMarketplaceModule(BaseMarketplaceModule baseMarketplaceModule) {
            this.baseMarketplaceModule =
                    Preconditions.checkNotNull(baseMarketplaceModule);
            return this;
        }

        public Builder partnerModule(PartnerModule partnerModule) {
            this.partnerModule = Preconditions.checkNotNull(partnerModule);
            return this;
        }

        /**
         * This module is no longer required for initialization.
         *
         * @deprecated this module is no longer required for initialization.
         */
        @Deprecated
        public Builder marketplaceModule(MarketplaceModule marketplaceModule) {
            // The argument is checked for null and then discarded; it has no effect on the graph.
            Preconditions.checkNotNull(marketplaceModule);
            return this;
        }

        public Builder marketplaceApiModule(MarketplaceApiModule marketplaceApiModule) {
            this.marketplaceApiModule = Preconditions.checkNotNull(marketplaceApiModule);
            return this;
        }
    }
}
