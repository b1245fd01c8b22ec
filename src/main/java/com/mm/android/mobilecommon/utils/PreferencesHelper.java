package com.mm.android.mobilecommon.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/** Application preferences kept in one SharedPreferences file; objects are stored as Gson JSON. */
public class PreferencesHelper {
    private static final String FILE = "mobilecommon_preferences";
    private static PreferencesHelper instance;
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    private PreferencesHelper(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static synchronized PreferencesHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesHelper(context);
        }
        return instance;
    }

    /** Stores a Boolean as a flag; anything else as its text. */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /** The stored text, or "" when nothing is stored. */
    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public String getStringOrDefault(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    /** The stored flag, false when absent. */
    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putObject(String key, Object value) {
        prefs.edit().putString(key, value == null ? null : gson.toJson(value)).apply();
    }

    /** Reads the object stored under key as the class of defValue; defValue when absent or unreadable. */
    public Object getObject(String key, Object defValue) {
        String json = prefs.getString(key, null);
        if (json == null || defValue == null) {
            return defValue;
        }
        try {
            Object value = gson.fromJson(json, defValue.getClass());
            return value == null ? defValue : value;
        } catch (RuntimeException e) {
            return defValue;
        }
    }
}
