package com.peltabex.android.analytics.internal.dispatcher.schema;

import com.peltabex.android.analytics.provider.PeltabexDataProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The keys and values of the data providers registered with the context.
 */
public class Schema {
    private final List<PeltabexDataProvider> mProviders;

    public Schema(Collection<PeltabexDataProvider> providers) {
        mProviders = new ArrayList<>(providers);
    }

    public Set<String> availableKeys() {
        Set<String> keys = new LinkedHashSet<>();
        for (PeltabexDataProvider provider : mProviders) {
            keys.addAll(provider.availableKeys());
        }
        return keys;
    }

    /**
     * @return the value of the first provider holding the key, or null
     */
    public Object getValueFor(String key) {
        for (PeltabexDataProvider provider : mProviders) {
            if (provider.availableKeys().contains(key)) {
                return provider.get(key);
            }
        }
        return null;
    }
}
