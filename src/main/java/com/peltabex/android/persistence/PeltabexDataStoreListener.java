package com.peltabex.android.persistence;

import com.peltabex.android.PeltabexException;

/**
 * Receives the result of a data store fetch on the main thread.
 */
public interface PeltabexDataStoreListener<T> {

    void onSuccess(T result);

    void onFailure(PeltabexException error);
}
