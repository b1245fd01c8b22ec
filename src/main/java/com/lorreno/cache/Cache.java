/*
 * Keeps named values in a per-cache memory map. A persistent cache also mirrors them into the app
 * preferences under the key "cache_" + name + "_" + key, so cache "user" and key "id" use
 * "cache_user_id". get falls back to the preferences only on a memory miss, and put writes through
 * to them. Both methods lock on the cache.
 */
package com.lorreno.cache;

import android.content.SharedPreferences;

import com.mm.android.logic.buss.setup.LogicSetup;

import java.util.HashMap;
import java.util.Map;

/** A named key-value cache; a persistent one also keeps its Boolean, Integer and String values in the preferences. */
public class Cache {
    private final String name;
    private final boolean persistent;
    private final Map<String, Object> values = new HashMap<String, Object>();

    Cache(String name, CacheConfig config) {
        this.name = name;
        this.persistent = config.persistent;
    }

    public synchronized Object get(String key) {
        // A key already in memory, even one holding null, never reaches the preferences. A miss on
        // a non-persistent cache simply returns null.
        if (!values.containsKey(key) && persistent) {
            Object stored = LogicSetup.getPrefs().getAll().get("cache_" + name + "_" + key);
            // Only a found value is copied into memory, so a key with no stored value is looked up
            // in the preferences again on every call.
            if (stored != null) {
                values.put(key, stored);
            }
        }
        return values.get(key);
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
        if (persistent) {
            SharedPreferences.Editor e = LogicSetup.getPrefs().edit();
            String k = "cache_" + name + "_" + key;
            // Only these three types reach the preferences; any other value lives in memory only
            // and is gone after a restart.
            if (value instanceof Boolean) {
                e.putBoolean(k, (Boolean) value);
            } else if (value instanceof Integer) {
                e.putInt(k, (Integer) value);
            } else if (value instanceof String) {
                e.putString(k, (String) value);
            }
            e.apply();
        }
    }
}
