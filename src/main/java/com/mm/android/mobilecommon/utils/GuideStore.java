package com.mm.android.mobilecommon.utils;

import android.content.Context;

/** Remembers which guide and tip screens were shown, as flags in {@link PreferencesHelper} under their keys. */
public class GuideStore {
    private static GuideStore instance;
    private final PreferencesHelper prefs;

    private GuideStore(Context context) {
        prefs = PreferencesHelper.getInstance(context);
    }

    public static synchronized GuideStore getInstance(Context context) {
        if (instance == null) {
            instance = new GuideStore(context);
        }
        return instance;
    }

    public boolean isShown(String key) {
        return prefs.getBoolean(key);
    }

    public void markShown(String key, boolean shown) {
        prefs.put(key, shown);
    }
}
