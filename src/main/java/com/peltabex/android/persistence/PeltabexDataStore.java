/*
 * Persists objects by class name as JSON arrays in private shared preferences, newest first. store
 * puts the new object in front of the array already held under its class name and writes it. It
 * then calls, synchronously, each subscriber's public methods marked Created whose single
 * parameter accepts the object. fetch parses the array on the main thread and answers its listener
 * there. store and the read inside fetch hold the same instance lock.
 */
package com.peltabex.android.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonParseException;
import com.peltabex.android.PeltabexException;
import com.peltabex.android.persistence.annotation.Created;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps stored objects per type across restarts, as Gson JSON in shared preferences, newest first.
 * Storing an object calls the {@link Created} methods of the subscribers that take its type.
 */
public class PeltabexDataStore {
    private static final String PREFERENCES = "peltabex_data_store";

    private final SharedPreferences mPreferences;
    private final Gson mGson;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by this object's lock; subscribers are only ever added.
     */
    private final List<Object> mSubscribers = new ArrayList<>();

    public PeltabexDataStore(Context context, Gson gson) {
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        mGson = gson;
    }

    public synchronized void subscribe(Object subscriber) {
        mSubscribers.add(subscriber);
    }

    public synchronized void store(Object object) {
        // The key is the runtime class, so a subclass is stored apart from its parent, and fetch
        // must be given that exact class.
        String key = object.getClass().getName();
        JsonArray stored = new JsonArray();
        stored.add(mGson.toJsonTree(object));
        try {
            // The new object goes first and the older ones follow; storing A and then B gives [B,
            // A].
            stored.addAll(readArray(key));
        } catch (JsonParseException e) {
            // An unreadable entry is replaced by the new object.
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a later read already sees the new array.
        mPreferences.edit().putString(key, stored.toString()).apply();
        // Iterates over a copy, so a callback that subscribes another object (allowed, because the
        // lock is reentrant) can't break the loop.
        for (Object subscriber : new ArrayList<>(mSubscribers)) {
            // getMethods returns only public methods, including inherited ones, so a non-public
            // Created method is never called.
            for (Method method : subscriber.getClass().getMethods()) {
                if (method.isAnnotationPresent(Created.class) && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isInstance(object)) {
                    try {
                        method.invoke(subscriber, object);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        // A failing subscriber ends the loop: the object is already written, but
                        // the subscribers after it are not called.
                        throw new IllegalStateException("Subscriber failed: " + method, e);
                    }
                }
            }
        }
    }

    /**
     * Reads every stored object of this type and answers the listener on the main thread.
     */
    public <T> void fetch(final Class<T> type, final PeltabexDataStoreListener<Set<T>> listener) {
        // Both the read and the callback run later on the main thread, even when fetch is called
        // from the main thread.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Keeps the newest-first order and drops objects that are equal to one already
                // read.
                Set<T> result = new LinkedHashSet<>();
                try {
                    synchronized (PeltabexDataStore.this) {
                        for (JsonElement element : readArray(type.getName())) {
                            result.add(mGson.fromJson(element, type));
                        }
                    }
                } catch (JsonParseException | IllegalStateException e) {
                    listener.onFailure(new PeltabexException("Failed to read " + type.getName(), e));
                    return;
                }
                listener.onSuccess(result);
            }
        });
    }

    private JsonArray readArray(String key) {
        // A key that was never stored reads as "[]", so fetching a type that was never stored
        // gives an empty set.
        return new JsonParser().parse(mPreferences.getString(key, "[]")).getAsJsonArray();
    }
}
