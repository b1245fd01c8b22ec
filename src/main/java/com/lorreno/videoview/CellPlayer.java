/*
 * Base of each window player. It gives every instance a process-wide id, holds the source it
 * plays, and keeps a string-keyed property map that other code reads and writes through typed
 * accessors. Subclasses only decide how play starts the source on an SDK play window. The map
 * starts with CAN_PLAY set true, which DefaultPageWindowManager's runPlay checks before playing.
 * The typed getters do not throw on a missing or mistyped value; they fall back to false, 0 or
 * null.
 */
package com.lorreno.videoview;

import com.lorreno.lcsdk.LCSDK_PlayWindow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A window's player: its source, an id, and a property store ("lc.player.property.*": play
 * state, zoom, sound, record, PTZ, ...). Subclasses start their source on a play window.
 */
public abstract class CellPlayer {
    /**
     * Shared id counter: the first player built gets 1, the next 2, and so on, so no player gets
     * the -1 that getPlayerId returns for an empty window.
     */
    private static int nextId = 1;
    private final int playerId;
    private final PlayerSource source;
    private final Map<String, Object> properties = new HashMap<String, Object>();

    protected CellPlayer(PlayerSource source) {
        // The class lock makes the read and increment one step, so players built on two threads at
        // once cannot share an id.
        synchronized (CellPlayer.class) {
            playerId = nextId++;
        }
        this.source = source;
        properties.put("lc.player.property.CAN_PLAY", true);
    }

    /** Starts the source on the window; "0" when asked, else the SDK's code ("-2"). */
    public abstract String play(LCSDK_PlayWindow window);

    public int getPlayerID() {
        return playerId;
    }

    public PlayerSource getSource() {
        return source;
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    public void setProperty(String key, Object value) {
        properties.put(key, value);
    }

    public boolean getBoolean(String key) {
        Object v = properties.get(key);
        // A value of another type under the key, such as the string "true", reads as false rather
        // than failing.
        return v instanceof Boolean && (Boolean) v;
    }

    public void setBoolean(String key, boolean value) {
        properties.put(key, value);
    }

    public float getFloat(String key) {
        Object v = properties.get(key);
        return v instanceof Number ? ((Number) v).floatValue() : 0f;
    }

    public void setFloat(String key, float value) {
        properties.put(key, value);
    }

    public int getInt(String key) {
        Object v = properties.get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public void setInt(String key, int value) {
        properties.put(key, value);
    }

    public String getString(String key) {
        Object v = properties.get(key);
        return v == null ? null : v.toString();
    }

    public void setString(String key, String value) {
        properties.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public ArrayList<String> getStringList(String key) {
        Object v = properties.get(key);
        return v instanceof ArrayList ? (ArrayList<String>) v : null;
    }

    public void setStringList(String key, ArrayList<String> list) {
        properties.put(key, list);
    }

    public Serializable getSerializable(String key) {
        Object v = properties.get(key);
        return v instanceof Serializable ? (Serializable) v : null;
    }

    public void setSerializable(String key, Serializable value) {
        properties.put(key, value);
    }
}
