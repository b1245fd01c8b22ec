package com.lorreno.videoview;

import java.util.HashMap;
import java.util.Map;

/** A channel's shared state (talk state, ...), kept across the players made for the same channel. */
public class BridgeProperties {
    private final String key;
    private final Map<String, Boolean> values = new HashMap<String, Boolean>();

    public BridgeProperties(String key) {
        this.key = key;
    }

    public boolean getBoolean(String name) {
        Boolean v = values.get(name);
        return v != null && v;
    }

    public void setBoolean(String name, boolean value) {
        values.put(name, value);
    }

    /** The same channel (device and channel) as other's. */
    public boolean equalsProperties(BridgeProperties other) {
        return other != null && key.equals(other.key);
    }
}
