/*
 * Gson maps each entry of the partners configuration into this: the partner's name, plus its data
 * kept as an unparsed JSON tree for that partner.
 */
package com.peltabex.android.marketplace.internal.partner;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the partners configuration.
 */
public class PartnerConfig {
    @SerializedName("partner_name")
    public String partnerName;

    @SerializedName("partner_data")
    public JsonElement partnerData;
}
