package com.peltabex.android.marketplace.internal.partner;

import com.google.gson.JsonElement;

/**
 * Receives the partner's entry of the partners configuration.
 */
public interface PeltabexPartnerInitializer {

    void onPartnerInitConfig(String partnerName, JsonElement partnerData);
}
