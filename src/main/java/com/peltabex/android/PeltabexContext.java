/*
 * Wraps the application context and holds the SDK's shared state: a logger, a core component whose
 * Gson also backs the data store, the manifest meta-data read once at construction, extensions by
 * name, and data providers in registration order. Only code in this package can add extensions,
 * and each getSchema call works from a copy of the providers registered so far.
 */
package com.peltabex.android;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.peltabex.android.analytics.internal.dispatcher.schema.Schema;
import com.peltabex.android.analytics.provider.PeltabexDataProvider;
import com.peltabex.android.logger.PeltabexLogger;
import com.peltabex.android.persistence.PeltabexDataStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's context over the application context, holding the logger, the data store, the core
 * component, the extensions and the data providers.
 */
public class PeltabexContext extends ContextWrapper {
    private final PeltabexLogger mLogger = new PeltabexLogger();
    private final PeltabexCoreComponent mCoreComponent = new PeltabexCoreComponent();
    private final PeltabexDataStore mDataStore;
    private final Map<String, PeltabexExtension<?, ?>> mExtensions = new HashMap<>();
    private final List<PeltabexDataProvider> mDataProviders = new ArrayList<>();
    private final Bundle mMetaData;

    PeltabexContext(Context application) {
        super(application);
        // Field initializers run before this body, so the core component and its Gson already
        // exist here.
        mDataStore = new PeltabexDataStore(application, mCoreComponent.gson());
        Bundle metaData = null;
        try {
            metaData = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            mLogger.e(PeltabexContext.class.getSimpleName(), "Failed to read the app's meta-data", e);
        }
        // metaData is null both when the lookup fails and when the manifest declares none;
        // Bundle.EMPTY keeps getMetaData non-null for the extension loader and attribute lookups.
        mMetaData = metaData != null ? metaData : Bundle.EMPTY;
    }

    /**
     * @return the application's manifest meta-data, read once; empty when it has none
     */
    public Bundle getMetaData() {
        return mMetaData;
    }

    public PeltabexLogger getLogger() {
        return mLogger;
    }

    public PeltabexCoreComponent getCoreComponent() {
        return mCoreComponent;
    }

    public PeltabexDataStore getDataStore() {
        return mDataStore;
    }

    /**
     * @return the extension declared under this name, or null when the app declares none
     */
    public PeltabexExtension<?, ?> getPeltabexExtension(String name) {
        return mExtensions.get(name);
    }

    void putExtension(String name, PeltabexExtension<?, ?> extension) {
        mExtensions.put(name, extension);
    }

    public void registerDataProvider(PeltabexDataProvider provider) {
        // Providers are never removed, and one added twice appears twice; Schema answers a key
        // from the earliest provider that holds it.
        mDataProviders.add(provider);
    }

    public Schema getSchema() {
        return new Schema(mDataProviders);
    }
}
