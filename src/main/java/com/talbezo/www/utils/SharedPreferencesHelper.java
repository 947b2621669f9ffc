/*
 * Wraps one private preferences file, named by FILE_NAME, with string writes, generic reads,
 * presence checks and removals; every write commits synchronously before it returns.
 */
package com.talbezo.www.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The SDK's stored data: one preferences file shared by every instance.
 */
public class SharedPreferencesHelper {
    private static final String FILE_NAME = "talbezo_auth";
    private final SharedPreferences sharedPreferences;

    public SharedPreferencesHelper(Context context) {
        // Uses the application context, so every instance opens the same file whatever context is
        // passed in.
        sharedPreferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        // commit blocks until the value is written; its success flag is discarded.
        sharedPreferences.edit().putString(key, value).commit();
    }

    /**
     * The stored value, or defaultObject when the key is absent.
     */
    public Object getSharedPreference(String key, Object defaultObject) {
        // Reads through getAll, so the value keeps its stored type and no type-specific getter can
        // throw on a mismatch.
        Object value = sharedPreferences.getAll().get(key);
        return value == null ? defaultObject : value;
    }

    public boolean contain(String key) {
        return sharedPreferences.contains(key);
    }

    public void remove(String key) {
        sharedPreferences.edit().remove(key).commit();
    }

    public Map<String, ?> getAll() {
        return sharedPreferences.getAll();
    }
}
