package com.mm.android.logic.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.mm.android.logic.buss.setup.LogicSetup;

/** The signed-in user's app settings, kept in the logic layer's preferences under the user's name. */
public class AppUtils {

    private static String user = "";

    public static void initUser(String name, Context context) {
        user = name;
    }

    private static SharedPreferences prefs() {
        return LogicSetup.getPrefs();
    }

    private static void putInt(String key, int value) {
        prefs().edit().putInt(user + "_" + key, value).apply();
    }

    public static void setTemplateMode(int mode) {
        putInt("template_mode", mode);
    }

    public static void setAddDeviceTip(int tip) {
        putInt("add_device_tip", tip);
    }

    public static void setDaylightSaving(int state) {
        putInt("daylight_saving", state);
    }

    public static boolean isAnalyticsEnabled() {
        return prefs().getBoolean(user + "_analytics", false);
    }
}
