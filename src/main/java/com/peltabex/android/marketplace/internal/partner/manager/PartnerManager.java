/*
 * Holds the registry of partners and feeds each one its part of the partners configuration. The
 * constructor subscribes to the data store and fetches stored PeltabexConfiguration objects, then
 * applies the first one whose scope matches the partners subtype; later created configurations
 * with that scope arrive through the @Created callback. applyPartnersConfig reads the "partners"
 * array and hands each entry's partnerData to the initializer of the partner registered under its
 * partnerName. Partners must be added before a matching configuration arrives, because entries
 * naming unknown partners are skipped and never retried.
 */
package com.peltabex.android.marketplace.internal.partner.manager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.peltabex.android.PeltabexException;
import com.peltabex.android.analytics.configuration.PeltabexConfiguration;
import com.peltabex.android.logger.PeltabexLogger;
import com.peltabex.android.marketplace.internal.partner.PartnerConfig;
import com.peltabex.android.marketplace.internal.partner.PeltabexPartner;
import com.peltabex.android.persistence.PeltabexDataStore;
import com.peltabex.android.persistence.PeltabexDataStoreListener;
import com.peltabex.android.persistence.annotation.Created;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Keeps partners by name and passes entries from the "peltabex.configuration.marketplace.partners"
 * configuration to the initializer of the partner with a matching name.
 */
public class PartnerManager {
    private static final String LOG_TAG = PartnerManager.class.getSimpleName();

    private static final String CONFIGURATION_SUBTYPE = "peltabex.configuration.marketplace.partners";
    private static final String KEY_CONFIG_PARTNERS = "partners";

    /**
     * Keyed by partner name, so a second partner with the same name replaces the first.
     */
    private Map<String, PeltabexPartner> mPartners = new HashMap<>();

    private PeltabexDataStore mDataStore;

    private PeltabexLogger mLogger;

    private Gson mGson;

    private JsonParser mJsonParser;

    public PartnerManager(PeltabexDataStore dataStore, PeltabexLogger logger, Gson gson, JsonParser jsonParser) {
        mDataStore = dataStore;
        mLogger = logger;
        mGson = gson;
        mJsonParser = jsonParser;

        // Every field is assigned before this call, so a callback that arrives during subscribe or
        // fetch finds them all set.
        mDataStore.subscribe(this);

        // Partners added before the fetch listener fires receive the stored configuration; a
        // partner added afterwards only gets configurations created later.
        fetchCurrentConfig();
    }

    private void applyPartnersConfig(PeltabexConfiguration configuration) {
        try {
            // The configuration text is parsed again on each call; malformed text lands in the
            // outer catch, which logs the whole configuration.
            JsonObject jsonConfig = mJsonParser.parse(configuration.getConfiguration()).getAsJsonObject();
            JsonArray partnerConfigs = jsonConfig.getAsJsonArray(KEY_CONFIG_PARTNERS);
            // getAsJsonArray returns null when the "partners" member is absent, so a config such
            // as {} is logged and otherwise ignored.
            if (partnerConfigs == null) {
                mLogger.e(LOG_TAG, "No list of partners in config: config=" + configuration.getConfiguration());
                return;
            }
            // Each entry is parsed inside its own try, so one malformed entry is logged and the
            // loop continues with the next one.
            for (JsonElement nextPartnerConfig : partnerConfigs) {
                try {
                    PartnerConfig partnerConfig = mGson.fromJson(nextPartnerConfig, PartnerConfig.class);
                    // The lookup is by exact name; an entry with no partnerName looks up null,
                    // finds nothing and is skipped.
                    PeltabexPartner partner = mPartners.get(partnerConfig.partnerName);
                    if (partner != null) {
                        // If several entries repeat a name, the same initializer is called once
                        // per entry, in array order.
                        partner.getInitializer().onPartnerInitConfig(partnerConfig.partnerName, partnerConfig.partnerData);
                    }
                } catch (JsonSyntaxException e) {
                    mLogger.e(LOG_TAG, "Failed to parse partner config: config=" + configuration.getConfiguration(), e);
                }
            }
        } catch (JsonSyntaxException e) {
            mLogger.e(LOG_TAG, "Failed to parse list of partners config: config=" + configuration.getConfiguration(), e);
        }
    }

    private void fetchCurrentConfig() {
        // On failure the error is only logged, and partners stay unconfigured until a matching
        // configuration is created.
        mDataStore.fetch(PeltabexConfiguration.class, new PeltabexDataStoreListener<Set<PeltabexConfiguration>>() {
            @Override
            public void onFailure(PeltabexException error) {
                mLogger.e(LOG_TAG, "Could not fetch partners config from datastore", error);
            }

            @Override
            public void onSuccess(Set<PeltabexConfiguration> configSet) {
                // Set iteration order decides which matching configuration counts as the first.
                for (PeltabexConfiguration config : configSet) {
                    // Apply only the first matching configuration
                    if (CONFIGURATION_SUBTYPE.equals(config.getScope())) {
                        applyPartnersConfig(config);
                        break;
                    }
                }
            }
        });
    }

    public void addPartner(PeltabexPartner partner) {
        // Replaces any partner already registered under the same name and does not replay
        // configuration that was already applied.
        mPartners.put(partner.getName(), partner);
    }

    public Collection<PeltabexPartner> getAllPartners() {
        // Returns the map's live values view rather than a copy, so later additions show through
        // it.
        return mPartners.values();
    }

    @Created
    public void onConfigurationCreated(PeltabexConfiguration configuration) {
        // Configurations with other scopes are ignored; unlike the initial fetch, every matching
        // created configuration is applied, so a partner can receive configuration more than once.
        if (CONFIGURATION_SUBTYPE.equals(configuration.getScope())) {
            applyPartnersConfig(configuration);
        }
    }
}
