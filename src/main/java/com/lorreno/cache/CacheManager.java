/*
 * Hands out one Cache per name. The first call for a name creates it with that config; later calls
 * return the same instance and ignore their config.
 */
package com.lorreno.cache;

import java.util.HashMap;
import java.util.Map;

/** The app's named caches, one instance a name. */
public class CacheManager {
    private static final Map<String, Cache> caches = new HashMap<String, Cache>();

    public static synchronized Cache getCache(String name, CacheConfig config) {
        Cache cache = caches.get(name);
        if (cache == null) {
            cache = new Cache(name, config);
            caches.put(name, cache);
        }
        return cache;
    }
}
