/*
 * Builds and caches the application's SDK context, adds the screen data provider to it, then
 * instantiates, resolves and creates every extension named in the meta-data in three separate
 * passes, and finally registers an activity lifecycle tracker. Calls are synchronized on the
 * class.
 */
package com.peltabex.android;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.peltabex.android.analytics.PeltabexLifeCycleTracker;
import com.peltabex.android.analytics.provider.PeltabexScreenDataProvider;

import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Entry point of the SDK: one {@link PeltabexContext} per application.
 */
public final class Peltabex {
    private static final String LOG_TAG = Peltabex.class.getSimpleName();
    /**
     * Application meta-data names starting with this declare an extension; the value is its class.
     */
    static final String EXTENSION_PREFIX = "com.peltabex.extension.";

    private static PeltabexContext sContext;

    private Peltabex() {
    }

    public static synchronized PeltabexContext createContext(Context context) {
        Context application = context.getApplicationContext();
        // The comparison is by identity with the application context, so any context of the same
        // app gets the cached instance back, while a different application context replaces it.
        if (sContext != null && sContext.getBaseContext() == application) {
            return sContext;
        }
        PeltabexContext peltabex = new PeltabexContext(application);
        sContext = peltabex;
        peltabex.registerDataProvider(new PeltabexScreenDataProvider(peltabex));
        Map<String, PeltabexExtension<?, ?>> extensions = new LinkedHashMap<>();
        Bundle metaData = peltabex.getMetaData();
        for (String name : metaData.keySet()) {
            if (name.startsWith(EXTENSION_PREFIX)) {
                try {
                    // The meta-data value names the class, which needs a no-argument constructor;
                    // setAccessible allows package-private ones like those of the marketing and
                    // marketplace extensions. A missing class, a failing constructor or a class
                    // that is not an extension is logged and skipped.
                    Constructor<?> constructor = Class.forName(metaData.getString(name)).getDeclaredConstructor();
                    constructor.setAccessible(true);
                    extensions.put(name, (PeltabexExtension<?, ?>) constructor.newInstance());
                } catch (ReflectiveOperationException | ClassCastException e) {
                    peltabex.getLogger().e(LOG_TAG, "Failed to load extension " + name, e);
                }
            }
        }
        // Every extension is resolved and put into the context before any is created, so onCreate
        // can reach other extensions; one whose resolve fails is logged and removed, so it is
        // never created.
        for (Iterator<Map.Entry<String, PeltabexExtension<?, ?>>> it = extensions.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, PeltabexExtension<?, ?>> entry = it.next();
            try {
                entry.getValue().resolve(peltabex);
                peltabex.putExtension(entry.getKey(), entry.getValue());
            } catch (ReflectiveOperationException e) {
                peltabex.getLogger().e(LOG_TAG, "Failed to resolve extension " + entry.getKey(), e);
                it.remove();
            }
        }
        for (PeltabexExtension<?, ?> extension : extensions.values()) {
            extension.onCreate(peltabex);
        }
        // Lifecycle callbacks can be registered only on an Application, so any other context gets
        // no session tracking.
        if (application instanceof Application) {
            ((Application) application).registerActivityLifecycleCallbacks(
                    new PeltabexLifeCycleTracker(peltabex));
        }
        return peltabex;
    }
}
