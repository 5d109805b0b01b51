/*
 * Reads the display metrics on every get, so values reflect the current configuration; any other
 * key falls through to the base class, which returns null.
 */
package com.peltabex.android.analytics.provider;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The display's size in pixels, under "screen.width" and "screen.height".
 */
public class PeltabexScreenDataProvider extends PeltabexDataProvider {
    public static final String SCREEN_WIDTH_KEY = "screen.width";
    public static final String SCREEN_HEIGHT_KEY = "screen.height";

    private final Context mContext;

    public PeltabexScreenDataProvider(Context context) {
        mContext = context;
    }

    @Override
    public Set<String> availableKeys() {
        // Builds a new set on each call, so callers may change it without affecting the provider.
        return new LinkedHashSet<>(Arrays.asList(SCREEN_WIDTH_KEY, SCREEN_HEIGHT_KEY));
    }

    @Override
    public Object get(String key) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        if (SCREEN_WIDTH_KEY.equals(key)) {
            return metrics.widthPixels;
        }
        if (SCREEN_HEIGHT_KEY.equals(key)) {
            return metrics.heightPixels;
        }
        return super.get(key);
    }
}
