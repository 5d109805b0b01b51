package com.peltabex.android;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.peltabex.android.analytics.PeltabexLifeCycleTracker;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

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
        if (sContext != null && sContext.getBaseContext() == application) {
            return sContext;
        }
        PeltabexContext peltabex = new PeltabexContext(application);
        sContext = peltabex;
        List<PeltabexExtension<?, ?>> extensions = new ArrayList<>();
        try {
            Bundle metaData = peltabex.getMetaData();
            for (String name : metaData.keySet()) {
                if (name.startsWith(EXTENSION_PREFIX)) {
                    Constructor<?> constructor = Class.forName(metaData.getString(name)).getDeclaredConstructor();
                    constructor.setAccessible(true);
                    PeltabexExtension<?, ?> extension = (PeltabexExtension<?, ?>) constructor.newInstance();
                    peltabex.putExtension(name, extension);
                    extensions.add(extension);
                }
            }
            for (PeltabexExtension<?, ?> extension : extensions) {
                extension.resolve(peltabex);
            }
        } catch (ReflectiveOperationException | ClassCastException e) {
            peltabex.getLogger().e(LOG_TAG, "Failed to load extensions", e);
        }
        for (PeltabexExtension<?, ?> extension : extensions) {
            extension.onCreate(peltabex);
        }
        if (application instanceof Application) {
            ((Application) application).registerActivityLifecycleCallbacks(
                    new PeltabexLifeCycleTracker(peltabex));
        }
        return peltabex;
    }
}
