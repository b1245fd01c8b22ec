package com.mm.android.easy4ip.share.views;

import java.util.LinkedHashMap;
import java.util.Map;

/** A cache map that keeps at most maxItems entries, dropping the one least recently used. */
public class CLinkedHashMap<K, V> extends LinkedHashMap<K, V> {
    private final int maxItems;

    public CLinkedHashMap(int maxItems) {
        super(16, 0.75f, true);
        this.maxItems = maxItems;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxItems;
    }
}
