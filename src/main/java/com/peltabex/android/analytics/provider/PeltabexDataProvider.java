package com.peltabex.android.analytics.provider;

import java.util.Set;

/**
 * Supplies values under its keys to the SDK's schema.
 */
public abstract class PeltabexDataProvider {

    public abstract Set<String> availableKeys();

    /**
     * @return the value for the key, or null for a key this provider doesn't hold
     */
    public Object get(String key) {
        return null;
    }
}
