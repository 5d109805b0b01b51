package com.peltabex.android.marketplace.internal.partner;

import java.util.List;

/**
 * A partner SDK that joins the marketplace.
 */
public interface PeltabexPartner {

    PeltabexPartnerInitializer getInitializer();

    String getName();

    String getVersion();

    boolean isInitialized();

    /**
     * @return the property keys reported for this partner in the partners data block
     */
    List<String> getReflectedPropertyKeys();
}
