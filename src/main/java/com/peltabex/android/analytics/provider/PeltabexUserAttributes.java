package com.peltabex.android.analytics.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.peltabex.android.PeltabexContext;

import java.util.Date;

/**
 * The user's attributes. Each is declared with its default as application meta-data named
 * "com.peltabex.attribute.&lt;type&gt;.&lt;key&gt;", type string, boolean, integer, float or
 * datetime (its default in seconds since the epoch). A key not declared under the type asked for
 * is refused with {@link IllegalArgumentException}. Values put are kept across restarts; putting
 * null restores the default.
 */
public class PeltabexUserAttributes {
    private static final String ATTRIBUTE_PREFIX = "com.peltabex.attribute.";
    private static final String PREFERENCES = "peltabex_user_attributes";

    private PeltabexUserAttributes() {
    }

    public static String getString(PeltabexContext peltabex, String key) {
        String name = ATTRIBUTE_PREFIX + "string." + key;
        return preferences(peltabex).getString(name, String.valueOf(getDeclared(peltabex, name)));
    }

    public static Boolean getBoolean(PeltabexContext peltabex, String key) {
        String name = ATTRIBUTE_PREFIX + "boolean." + key;
        return preferences(peltabex).getBoolean(name, Boolean.parseBoolean(String.valueOf(getDeclared(peltabex, name))));
    }

    public static Integer getInteger(PeltabexContext peltabex, String key) {
        String name = ATTRIBUTE_PREFIX + "integer." + key;
        return preferences(peltabex).getInt(name, ((Number) getDeclared(peltabex, name)).intValue());
    }

    public static Float getFloat(PeltabexContext peltabex, String key) {
        String name = ATTRIBUTE_PREFIX + "float." + key;
        return preferences(peltabex).getFloat(name, ((Number) getDeclared(peltabex, name)).floatValue());
    }

    public static Date getDatetime(PeltabexContext peltabex, String key) {
        String name = ATTRIBUTE_PREFIX + "datetime." + key;
        return new Date(preferences(peltabex).getLong(name, ((Number) getDeclared(peltabex, name)).longValue() * 1000L));
    }

    public static void put(PeltabexContext peltabex, String key, String value) {
        String name = ATTRIBUTE_PREFIX + "string." + key;
        SharedPreferences.Editor editor = edit(peltabex, name);
        (value != null ? editor.putString(name, value) : editor).apply();
    }

    public static void put(PeltabexContext peltabex, String key, Boolean value) {
        String name = ATTRIBUTE_PREFIX + "boolean." + key;
        SharedPreferences.Editor editor = edit(peltabex, name);
        (value != null ? editor.putBoolean(name, value) : editor).apply();
    }

    public static void put(PeltabexContext peltabex, String key, Integer value) {
        String name = ATTRIBUTE_PREFIX + "integer." + key;
        SharedPreferences.Editor editor = edit(peltabex, name);
        (value != null ? editor.putInt(name, value) : editor).apply();
    }

    public static void put(PeltabexContext peltabex, String key, Float value) {
        String name = ATTRIBUTE_PREFIX + "float." + key;
        SharedPreferences.Editor editor = edit(peltabex, name);
        (value != null ? editor.putFloat(name, value) : editor).apply();
    }

    public static void put(PeltabexContext peltabex, String key, Date value) {
        String name = ATTRIBUTE_PREFIX + "datetime." + key;
        SharedPreferences.Editor editor = edit(peltabex, name);
        (value != null ? editor.putLong(name, value.getTime()) : editor).apply();
    }

    private static SharedPreferences preferences(PeltabexContext peltabex) {
        return peltabex.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * @return an editor that drops the attribute's stored value
     * @throws IllegalArgumentException when the app declares no such attribute
     */
    private static SharedPreferences.Editor edit(PeltabexContext peltabex, String name) {
        getDeclared(peltabex, name);
        return preferences(peltabex).edit().remove(name);
    }

    /**
     * @param name the attribute's meta-data name, which also keys its stored value
     * @return its declared default
     * @throws IllegalArgumentException when the app declares no such attribute
     */
    private static Object getDeclared(PeltabexContext peltabex, String name) {
        Bundle metaData = peltabex.getMetaData();
        if (!metaData.containsKey(name)) {
            throw new IllegalArgumentException("User attribute not declared in the manifest: " + name);
        }
        return metaData.get(name);
    }
}
