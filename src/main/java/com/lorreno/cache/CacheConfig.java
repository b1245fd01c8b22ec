package com.lorreno.cache;

/** How a cache keeps its values: in memory only, or also across starts (persistent). */
public class CacheConfig {
    boolean persistent;

    public CacheConfig setPersistent(boolean persistent) {
        this.persistent = persistent;
        return this;
    }
}
