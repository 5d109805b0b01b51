package com.peltabex.android.marketplace;

import com.peltabex.android.marketplace.internal.partner.PeltabexPartner;

/**
 * What the marketplace offers other extensions.
 */
public interface PeltabexMarketplaceApi {

    void addPartner(PeltabexPartner partner);
}
