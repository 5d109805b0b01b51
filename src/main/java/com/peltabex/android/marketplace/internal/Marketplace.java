/*
 * Implements the public marketplace API by passing each added partner to the partner manager,
 * which Dagger injects through the constructor.
 */
package com.peltabex.android.marketplace.internal;

import com.peltabex.android.marketplace.PeltabexMarketplaceApi;
import com.peltabex.android.marketplace.internal.partner.PeltabexPartner;
import com.peltabex.android.marketplace.internal.partner.manager.PartnerManager;

import javax.inject.Inject;

/**
 * The marketplace API: hands partners to the partner manager.
 */
public class Marketplace implements PeltabexMarketplaceApi {
    private final PartnerManager mPartnerManager;

    @Inject
    public Marketplace(PartnerManager partnerManager) {
        mPartnerManager = partnerManager;
    }

    @Override
    public void addPartner(PeltabexPartner partner) {
        // Passes the partner on unchanged, with no checks of its own.
        mPartnerManager.addPartner(partner);
    }
}
