package com.mm.android.logic.buss.setup;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Sets up the logic layer's settings store: the application context and the preferences file
 * that AccountPrefs and AppUtils keep their values in.
 */
public class LogicSetup {

    private static final String KEY_MIGRATED = "data_migrated";
    private static Context context;
    private static SharedPreferences prefs;

    public static void init(Context ctx, String name) {
        context = ctx.getApplicationContext();
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static Context getContext() {
        return context;
    }

    public static SharedPreferences getPrefs() {
        return prefs;
    }

    public static boolean isDataMigrated() {
        return prefs.getBoolean(KEY_MIGRATED, false);
    }

    public static void setDataMigrated() {
        prefs.edit().putBoolean(KEY_MIGRATED, true).apply();
    }
}
