/*
 * Exposes a snapshot of the registered partners as a data block under the single key "partners".
 * get() walks PartnerManager.getAllPartners() and turns each partner into a PartnerBlockItemModel
 * holding its name, version, initialized flag and reflected property keys as a JsonArray. Any
 * other key falls through to the superclass. The item model's @Expose and @SerializedName
 * annotations fix the JSON field names Gson uses for each entry.
 */
package com.peltabex.android.marketplace.internal.partner.data.provider;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.peltabex.android.analytics.provider.PeltabexDataProvider;
import com.peltabex.android.marketplace.internal.partner.PeltabexPartner;
import com.peltabex.android.marketplace.internal.partner.manager.PartnerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class PartnerBlockProvider extends PeltabexDataProvider {

    public static final String PARTNERS_KEY = "partners";

    private PartnerManager mPartnerManager;

    private Gson mGson;

    public PartnerBlockProvider(PartnerManager partnerManager, Gson gson) {
        mPartnerManager = partnerManager;
        mGson = gson;
    }

    @Override
    public Set<String> availableKeys() {
        // Returns a new mutable set on each call, holding only PARTNERS_KEY.
        return new HashSet(Arrays.asList(new String[]{PARTNERS_KEY}));
    }

    @Override
    public synchronized Object get(String key) {
        Object value;
        if (PARTNERS_KEY.equals(key)) {
            // A new list is built on every call, so callers never share one; with zero partners
            // the result is an empty list, not null.
            ArrayList<PartnerBlockItemModel> partnerList = new ArrayList<>();
            value = partnerList;
            for (PeltabexPartner nextPartner : mPartnerManager.getAllPartners()) {
                JsonArray reflectedProperties = new JsonArray();
                List<String> reflectedKeys = nextPartner.getReflectedPropertyKeys();
                // A partner whose reflected keys are null still appears, with an empty
                // reflected_properties array.
                if (reflectedKeys != null) {
                    for (String nextProperty : reflectedKeys) {
                        reflectedProperties.add(nextProperty);
                    }
                }
                // Only the property keys are copied, not their values; for Mediation this yields
                // the array ["sdk.plugin"].
                partnerList.add(new PartnerBlockItemModel(nextPartner.getName(), nextPartner.getVersion(), nextPartner.isInitialized(), reflectedProperties));
            }
        } else {
            // Unknown keys, including null, go to the superclass, and its result is returned
            // unchanged.
            value = super.get(key);
        }
        return value;
    }

    /**
     * Holds one partner entry; every field is set only in the constructor, and the getters just
     * read it back.
     */
    static class PartnerBlockItemModel {
        private static final String PARTNER_NAME_KEY = "partner_name";
        private static final String PARTNER_VERSION_KEY = "version";
        private static final String PARTNER_INITIALIZED_KEY = "initialized";
        private static final String PARTNER_REFLECTED_PROPERTIES_KEY = "reflected_properties";

        @Expose
        @SerializedName(PARTNER_NAME_KEY)
        private String mPartnerName;

        @Expose
        @SerializedName(PARTNER_VERSION_KEY)
        private String mPartnerVersion;

        @Expose
        @SerializedName(PARTNER_REFLECTED_PROPERTIES_KEY)
        private JsonArray mReflectedProperties;

        @Expose
        @SerializedName(PARTNER_INITIALIZED_KEY)
        private boolean mPartnerInitialized;

        public PartnerBlockItemModel(String partnerName, String partnerVersion, boolean partnerInitialized, JsonArray reflectedProperties) {
            mPartnerName = partnerName;
            mPartnerVersion = partnerVersion;
            mPartnerInitialized = partnerInitialized;
            mReflectedProperties = reflectedProperties;
        }

        public String getPartnerName() {
            return mPartnerName;
        }

        public String getPartnerVersion() {
            return mPartnerVersion;
        }

        public JsonArray getReflectedProperties() {
            return mReflectedProperties;
        }

        public boolean isPartnerInitialized() {
            return mPartnerInitialized;
        }
    }
}
