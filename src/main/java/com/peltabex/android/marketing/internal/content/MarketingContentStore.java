/*
 * Holds the built contents by id, in insertion order, under the instance lock. Putting an id that
 * is already held replaces its content but keeps the id's original position.
 */
package com.peltabex.android.marketing.internal.content;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The contents built so far, by id.
 */
public class MarketingContentStore {
    private final Map<String, MarketingContent<?>> mContents = new LinkedHashMap<>();

    public synchronized MarketingContent get(String id) {
        return mContents.get(id);
    }

    public synchronized void put(MarketingContent<?> content) {
        mContents.put(content.getId(), content);
    }

    public synchronized void remove(String id) {
        mContents.remove(id);
    }

    public synchronized List<MarketingContent<?>> getAll() {
        // Returns a copy, so callers can iterate it while others put or remove.
        return new ArrayList<>(mContents.values());
    }
}
