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

    /** The screen mode chosen for the players (0 unless set). */
    public static int getScreenMode() {
        return prefs().getInt(user + "_screen_mode", 0);
    }

    public static boolean isAnalyticsEnabled() {
        return prefs().getBoolean(user + "_analytics", false);
    }

    /** The device's alarm push config as last read or sent ({"Result":code,"Content":{...}}), or "". */
    public static String getAlarmConfig(String sn) {
        return prefs().getString(user + "_alarm_config_" + sn, "");
    }

    public static void saveAlarmConfig(String sn, String config) {
        prefs().edit().putString(user + "_alarm_config_" + sn, config).apply();
    }

    /** The result code of the cached alarm config as text, "" when there is none. */
    public static String getLastErrorCode(String sn) {
        try {
            return getAlarmConfig(sn).length() == 0 ? "" : new org.json.JSONObject(getAlarmConfig(sn)).optString("Result");
        } catch (org.json.JSONException e) {
            return "";
        }
    }

    /** The device's storage type as last read or set ("stream", "picture", "none"). */
    public static String getStorageType(String sn) {
        return prefs().getString(user + "_storage_type_" + sn, "none");
    }

    /** The recording length in seconds kept with the storage type. */
    public static int getStorageTime(String sn) {
        return prefs().getInt(user + "_storage_time_" + sn, 0);
    }

    public static void saveStorageType(String sn, String type, int time) {
        prefs().edit().putString(user + "_storage_type_" + sn, type).putInt(user + "_storage_time_" + sn, time).apply();
    }

    public static void setSystemMessageUnread(boolean unread) {
        prefs().edit().putBoolean(user + "_system_unread", unread).apply();
    }

    public static void setAdvertisementUnread(boolean unread) {
        prefs().edit().putBoolean(user + "_advertisement_unread", unread).apply();
    }

    /** Whether the device (or accessory) has alarm messages not yet seen on its alarm page. */
    public static boolean isAlarmUnread(String sn) {
        return prefs().getBoolean(user + "_alarm_unread_" + sn, false);
    }

    public static void setAlarmUnread(String sn, boolean unread) {
        prefs().edit().putBoolean(user + "_alarm_unread_" + sn, unread).apply();
    }

    /** How the device's alarms play when the cloud gives nothing: "picture" when it stores pictures (its storage type), else "video". */
    public static String getPlaybackType(String sn) {
        return prefs().getString(user + "_storage_type_" + sn, "video");
    }
}
