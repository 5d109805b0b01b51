/*
 * Connects the ad system to an optional debug server that is found only at run time by reflection.
 * The constructor puts itself into the shared class-instance map, builds the dispatcher and server
 * from that map and calls run(); if any class or member is missing it only logs, and the object
 * then has no server. After a successful start the object is kept in a static field, and a Unity
 * listener passed to u() is registered with the adapter collection, ad manager and VAST cache
 * manager, whichever of the two happens first. The other public methods read or change zones,
 * adapters, waterfalls and the VAST cache, and return plain values or JSON strings.
 */
package com.peltabex.mediation;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.peltabex.mediation.ads.AdAdapter;
import com.peltabex.mediation.ads.AdAdapterCollection;
import com.peltabex.mediation.ads.AdAdapterIdentifier;
import com.peltabex.mediation.ads.AdManager;
import com.peltabex.mediation.ads.AdZoneCollection;
import com.peltabex.mediation.ads.loading.LoadReason;
import com.peltabex.mediation.caching.VastCacheManager;
import com.peltabex.mediation.data.AdZone;
import com.peltabex.mediation.log.FuseLog;
import com.peltabex.mediation.mraid.MRAIDView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONStringer;

/**
 * Looks up the optional debug server by reflection and starts it when it is present.
 */
public class FuseDebug {
    /**
     * Set only by setSessionStarted() and never cleared; hasSessionStarted() reads it.
     */
    private boolean mSessionStarted = false;
    private static final String TAG = "FuseDebug";
    @NonNull private final AdAdapterCollection mAdAdapterCollection;
    @NonNull private final AdZoneCollection mAdZoneCollection;
    @NonNull private final AdManager mAdManager;
    @NonNull private final VastCacheManager mVastCacheManager;
    @NonNull private final Map<String, Object> mClassInstances;
    /**
     * Stays null unless every reflective step of the constructor succeeded.
     */
    @Nullable private Object fuseServerInstance = null;
    /**
     * Static so that u() can reach the debug object. It is assigned only after run() returns
     * without throwing, so a failed start leaves it null and a() returns null.
     */
    private static Object instance;
    /**
     * Kept even while no debug object exists, so that a constructor that runs later can still
     * register it.
     */
    private static Object unityListener;

    FuseDebug(@NonNull final AdAdapterCollection adapters,
            @NonNull final AdZoneCollection adZones, @NonNull final AdManager adManager,
            @NonNull final VastCacheManager vastCacheManager,
            @NonNull Map<String, Object> classInstances) {
        mAdAdapterCollection = adapters;
        mAdZoneCollection = adZones;
        mAdManager = adManager;
        mVastCacheManager = vastCacheManager;
        mClassInstances = classInstances;

        // Any reflective failure jumps to the catches below, which skips the assignment of the
        // static instance and the listener registration.
        try {
            final Class<?> serverClass = Class.forName("com.peltabex.mediation.debug.fusesdk.FuseServer");
            final Class<?> dispatcherClass = Class.forName("com.peltabex.mediation.debug.fusesdk.FuseCommandDispatcher");

            final Constructor<?> serverConstructor =
                    serverClass.getConstructor(new Class[] {Class.class, Class.forName("com.peltabex.mediation.debug.INativeCommandDispatcher")});
            final Constructor<?> dispatcherConstructor =
                    dispatcherClass.getConstructor(new Class[] {Map.class});
            final Method runMethod = serverClass.getMethod("run");

            // Added before the dispatcher is constructed, so the map the dispatcher receives
            // already holds this object under the key "FuseDebug".
            mClassInstances.put("FuseDebug", this);
            final Object dispatcher = dispatcherConstructor.newInstance(new Object[] {mClassInstances});
            fuseServerInstance = serverConstructor.newInstance(new Object[] {FuseSDK.class, dispatcher});
            runMethod.invoke(fuseServerInstance);

            FuseLog.v(TAG, "Debug server found and initialized.");

            instance = this;
            // Covers the case where u() ran before this constructor, so the stored listener is
            // registered now. Each cast needs the listener to implement all three DebugListener
            // interfaces; otherwise the ClassCastException is caught by the last catch, after the
            // success message has already been logged.
            if (unityListener != null) {
                setAdapterDebugListener((AdAdapter.DebugListener) unityListener);
                setAdManagerDebugListener((AdManager.DebugListener) unityListener);
                setVastCacheManagerDebugListener((VastCacheManager.DebugListener) unityListener);
            }

        } catch (ClassNotFoundException e) {
            // Print a message and move on. Without the debug library the debug classes
            // won't exist and that's okay.
            FuseLog.v(TAG, "No debug class found. We are likely in production.");
        } catch (InstantiationException e) {
            FuseLog.e(TAG, "InstantiationException: Couldn't instantiate debug class.", e);
        } catch (IllegalAccessException e) {
            FuseLog.e(TAG,
                "IllegalAccessException: Couldn't access debug class constructor or run() method.",
                e);
        } catch (NoSuchMethodException e) {
            FuseLog.e(TAG, "NoSuchMethodException: Couldn't find run() method in the debug class.", e);
        } catch (InvocationTargetException e) {
            FuseLog.e(TAG,
                "InvocationTargetException: Invoking run() method in the debug class threw an exception.",
                e);
        } catch (Exception e) {
            FuseLog.e(TAG, "Unexpected exception while instantiating debug functionality.", e);
        }
    }

    /**
     * Returns the initialized debug instance when asked with the key "_", otherwise null.
     */
    public static Object a(Object key) {
        if ("_".equals(key)) {
            return instance;
        } else {
            return null;
        }
    }

    /**
     * Appends one JSON object for the adapter to the caller's stringer and returns the stringer's
     * text, or "{}" if any step throws. isAvailable is written only when a zone is given. When
     * getProvidersInWaterfall calls this, the return value is ignored and only the appended object
     * counts.
     */
    public static String adAdapterToJson(AdAdapter adapter, AdZone zone, JSONStringer js) {
        String result = "{}";
        try {
            final HashMap<String, String> params = adapter.getParameters();
            js.object();
            js.key("id").value(adapter.getNetworkID());
            js.key("name").value(adapter.getName());
            js.key("sdkVersion").value(adapter.getSdkVersion());
            if (zone != null) {
                js.key("isAvailable").value(adapter.isAdAvailable(zone));
            }
            // These flags are true only for the exact string "1", so a missing key or a value such
            // as "true" gives false.
            js.key("shouldPreload").value("1".equals(params.get("shouldPreload")));
            js.key("shouldValidateSchema").value("1".equals(params.get("shouldValidateSchema")));
            js.key("isMraid").value("1".equals(params.get("mraid")));
            js.key("isRewarded").value("1".equals(params.get("isRewarded")));
            js.key("isVast").value("1".equals(params.get("vast")));
            js.key("isVideo").value("1".equals(params.get("isVideo")));
            js.key("timeout").value("1".equals(params.get("timeout")));
            js.key("otherLoadingTimeout").value(adapter.getTimeoutForLoadReason(LoadReason.Other));
            js.key("preloadAdTimeout").value(adapter.getTimeoutForLoadReason(LoadReason.Preload));
            // Written as the raw string, or as JSON null when the key is absent, unlike the
            // boolean flags above.
            js.key("rewardTimer").value(params.get("rewardTimer"));
            js.key("showAdTimeout").value(adapter.getTimeoutForLoadReason(LoadReason.Show));
            js.endObject();
            result = js.toString();
        } catch (Exception e) {
            FuseLog.e(TAG, "Exception in adAdapterToJson", e);
        }

        return result;
    }

    /**
     * Stores the Unity listener and, if the debug instance exists, registers it as debug listener.
     */
    public static void u(Object listener) {
        // Stored first, so a debug object created later also picks it up in its constructor. As in
        // the constructor, the casts need all three interfaces, but here a ClassCastException is
        // not caught.
        unityListener = listener;
        if (instance != null) {
            FuseDebug debug = (FuseDebug) instance;
            debug.setAdapterDebugListener((AdAdapter.DebugListener) unityListener);
            debug.setAdManagerDebugListener((AdManager.DebugListener) unityListener);
            debug.setVastCacheManagerDebugListener((VastCacheManager.DebugListener) unityListener);
        }
    }

    @NonNull
    public String[] getAdZones() {
        // The keys of the zone map, copied into an array; an empty collection gives an empty
        // array.
        return mAdZoneCollection.getAll().keySet().toArray(new String[0]);
    }

    @Nullable
    public Object getClassInstance(String key) {
        return mClassInstances.get(key);
    }

    @NonNull
    public Map<Integer, String> getProviders() {
        final Map<AdAdapterIdentifier, AdAdapter> adapters = mAdAdapterCollection.getAll();
        final Map<Integer, String> providers = new HashMap<>(adapters.size());
        // Keyed by adapterId alone, so identifiers that differ only in their suffix collapse to
        // one entry, and the name that remains depends on the map's iteration order.
        for (final AdAdapterIdentifier key : adapters.keySet()) {
            providers.put(key.adapterId, adapters.get(key).getName());
        }

        return providers;
    }

    @NonNull
    public String getProvidersInWaterfall(String placementName) {
        final Map<AdAdapterIdentifier, AdAdapter> adapters = mAdAdapterCollection.getAll();
        String result = "{}";
        try {
            final JSONStringer js = new JSONStringer();
            js.object();
            js.key(placementName).array();
            final int[] orderedProviders = mAdZoneCollection.get(placementName).waterfall.getOrderedProviders();
            for (int id : orderedProviders) {
                // The map is keyed by identifier, so the adapter is found by its adapterId. Only
                // the side effect on the shared stringer is used: each call appends one object to
                // the open array.
                for (final AdAdapterIdentifier key : adapters.keySet()) {
                    if (key.adapterId == id) {
                        adAdapterToJson(adapters.get(key), mAdZoneCollection.get(placementName), js);
                        break;
                    }
                }
            }
            js.endArray().endObject();
            result = js.toString();
        } catch (Exception e) {
            FuseLog.e(TAG, "Exception in getProvidersInWaterfall", e);
        }

        return result;
    }

    @NonNull
    public String getVastCacheStatus(String placementName) {
        // Built by string concatenation; a file state whose id is 2 gives {"file_state":2}.
        return "{\"file_state\":" + mVastCacheManager.debugGetFileState(placementName).id + "}";
    }

    @NonNull
    public int[] getWaterfall(String placementName) {
        // Unlike getProvidersInWaterfall, nothing here catches an exception from the zone lookup.
        return mAdZoneCollection.get(placementName).waterfall.getOrderedProviders();
    }

    public boolean hasSessionStarted() {
        return mSessionStarted;
    }

    public boolean runJsOnMRaidView(final String js) {

        // Nothing is posted when the script is null or empty or when MRAIDView.aa() returns null.
        // True means only that the task was posted, not that it ran.
        if (MRAIDView.aa() != null && !TextUtils.isEmpty(js)) {
            Handler mainHandler = new Handler(Looper.getMainLooper());

            // The task calls MRAIDView.aa() again when it runs on the main looper's thread.
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    MRAIDView.aa().injectJavaScript(js);
                }
            };

            mainHandler.post(task);
            return true;
        }
        return false;
    }

    public void setAdManagerDebugListener(@Nullable final AdManager.DebugListener listener) {
        mAdManager.setDebugListener(listener);
    }

    public void setAdapterDebugListener(@Nullable final AdAdapter.DebugListener listener) {
        mAdAdapterCollection.setDebugListener(listener);
    }

    public void setSessionStarted() {
        mSessionStarted = true;
    }

    public void setVastCacheManagerDebugListener(
            @Nullable final VastCacheManager.DebugListener listener) {
        mVastCacheManager.setDebugListener(listener);
    }

    public void startVastCacheSweep() {
        // Asks the cache manager for a cleanup with an argument of 0.
        mVastCacheManager.scheduleCleanup(0L);
    }
}
