package com.peltabex.android.analytics.configuration;

/**
 * A configuration for one scope; the configuration itself is a JSON string.
 */
public class PeltabexConfiguration {
    private String scope;
    private String configuration;

    public PeltabexConfiguration(String scope, String configuration) {
        this.scope = scope;
        this.configuration = configuration;
    }

    public String getScope() {
        return scope;
    }

    public String getConfiguration() {
        return configuration;
    }
}
