/*
 * Builds a Marketplace from a PartnerManager. get() creates a new Marketplace on every call,
 * taking the manager from its provider, while newMarketplace accepts a manager directly; the
 * provider decides whether the managers are shared.
 */
package com.peltabex.android.marketplace.internal;

import com.peltabex.android.marketplace.internal.partner.manager.PartnerManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class Marketplace_Factory implements Factory<Marketplace> {
    private final Provider<PartnerManager> partnerManagerProvider;

    public Marketplace_Factory(Provider<PartnerManager> partnerManagerProvider) {
        assert partnerManagerProvider != null;
        this.partnerManagerProvider = partnerManagerProvider;
    }

    @Override
    public Marketplace get() {
        return new Marketplace(partnerManagerProvider.get());
    }

    public static Factory<Marketplace> create(Provider<PartnerManager> partnerManagerProvider) {
        return new Marketplace_Factory(partnerManagerProvider);
    }

    public static Marketplace newMarketplace(PartnerManager partnerManager) {
        return new Marketplace(partnerManager);
    }
}
