/*
 * Reads and writes account-wide and per-device values in the preferences returned by
 * LogicSetup.getPrefs, and each getter falls back to a default when its key is absent. Per-device
 * entries use keys built as name_sn_channel, with channel 0 used for device-wide values, so a
 * setter and its getter must pass the same name, serial and channel. Writes go through apply, so
 * they are queued and the call returns without waiting for them to reach storage. The ability
 * checks do not use preferences; they read the device and channel records from their managers
 * instead.
 */
package com.mm.android.logic.utility;

import android.content.SharedPreferences;

import com.mm.android.logic.buss.setup.LogicSetup;
import com.mm.android.logic.params.ServiceAddressInfo;
import com.mm.easy4ip.dhcommonlib.config.Easy4IpConfig;

/** Account-wide values kept in the logic layer's preferences. */
public class AccountPrefs {

    private static final String KEY_DEVICE_LOGIN = "saved_device_login";
    private static final String KEY_FP_ABILITY = "fingerprint_ability";
    private static final String KEY_FP_SWITCH = "fingerprint_switch";
    private static final String KEY_FIRST_LOGIN = "first_login";
    private static final String KEY_SECRET_KEY = "secret_key_";
    /**
     * These keys are only removed, by removeLegacySettings, and nothing in this class reads them.
     */
    private static final String[] LEGACY_KEYS = {"gesture_lock", "gesture_lock_switch", "remember_password"};

    /**
     * Every accessor goes through here, so each call fetches the preferences again instead of
     * holding a copy.
     */
    private static SharedPreferences prefs() {
        return LogicSetup.getPrefs();
    }

    /** The saved login of a device the account does not hold: "sn$user$password$type", or "". */
    public static String getSavedDeviceLogin() {
        return prefs().getString(KEY_DEVICE_LOGIN, "");
    }

    public static boolean getFingerprintAbility() {
        return prefs().getBoolean(KEY_FP_ABILITY, false);
    }

    public static void removeFingerprintAbility() {
        prefs().edit().remove(KEY_FP_ABILITY).apply();
    }

    /** -1 never set, 0 closed, 1 open. */
    public static int getFingerprintSwitch() {
        // The -1 default separates a switch that was never written from one written as closed (0).
        return prefs().getInt(KEY_FP_SWITCH, -1);
    }

    public static void removeFingerprintSwitch() {
        prefs().edit().remove(KEY_FP_SWITCH).apply();
    }

    public static void removeLegacySettings() {
        SharedPreferences.Editor editor = prefs().edit();
        for (String key : LEGACY_KEYS) {
            editor.remove(key);
        }
        // A single apply covers all the removals, so the three keys are dropped in one edit.
        editor.apply();
    }

    public static String getFirstLogin() {
        return prefs().getString(KEY_FIRST_LOGIN, "");
    }

    public static void removeFirstLogin() {
        prefs().edit().remove(KEY_FIRST_LOGIN).apply();
    }

    /** The cloud's service addresses, "host:port" each, from the server setting. */
    public static ServiceAddressInfo getServiceAddressInfo() {
        Easy4IpConfig config = Easy4IpConfig.getInstance();
        // Builds one address from the config: host h and port 443 give "h:443", and that same
        // string is set on every service field below.
        String address = config.getUsAddr() + ":" + config.getUsPort();
        ServiceAddressInfo info = new ServiceAddressInfo();
        info.setAS_Addr(address);
        info.setCFS_Addr(address);
        info.setCS_Addr(address);
        info.setDUS_Addr(address);
        info.setFAQ_Addr(address);
        info.setMSSLB_Addr(address);
        info.setMTSLB_Addr(address);
        info.setShareWeb_Addr(address);
        info.setUAD_Addr(address);
        info.setUSV_Addr(address);
        info.setVQS_Addr(address);
        return info;
    }

    /** The secret key the user's device passwords were last encrypted with, or "". */
    public static String getSecretKey(String userId) {
        // Keys are per user, so userId 42 reads the key secret_key_42 and each user keeps its own
        // key.
        return prefs().getString(KEY_SECRET_KEY + userId, "");
    }

    public static void saveSecretKey(String userId, String key) {
        prefs().edit().putString(KEY_SECRET_KEY + userId, key).apply();
    }

    /**
     * Builds the per-device key: name "pir", sn "ABC" and channel 2 give "pir_ABC_2". Device-wide
     * values pass channel 0.
     */
    private static String key(String name, String sn, int channel) {
        return name + "_" + sn + "_" + channel;
    }

    /** Motion detection sensitivity 1-6 of a channel as last read or saved, 0 if never. */
    public static int getDetectionStall(String sn, int channel) {
        // Returns 0 when nothing has been stored for this channel, which lies outside the 1-6
        // range.
        return prefs().getInt(key("detection_stall", sn, channel), 0);
    }

    public static void setDetectionStall(String sn, int channel, int level) {
        prefs().edit().putInt(key("detection_stall", sn, channel), level).apply();
    }

    /** White light brightness level 1-4 as last read or saved, 0 if never. */
    public static int getLightBrightness(String sn) {
        // Brightness is device-wide and is stored under channel 0.
        return prefs().getInt(key("light_brightness", sn, 0), 0);
    }

    public static void setLightBrightness(String sn, int level) {
        prefs().edit().putInt(key("light_brightness", sn, 0), level).apply();
    }

    public static boolean isLinkageWhiteLightOpen(String sn) {
        return prefs().getBoolean(key("linkage_white_light", sn, 0), false);
    }

    public static void setLinkageWhiteLight(String sn, boolean open) {
        prefs().edit().putBoolean(key("linkage_white_light", sn, 0), open).apply();
    }

    public static boolean isPirOpen(String sn, int channel) {
        return prefs().getBoolean(key("pir", sn, channel), false);
    }

    public static void setPirEnabled(String sn, int channel, boolean open) {
        prefs().edit().putBoolean(key("pir", sn, channel), open).apply();
    }

    public static boolean isPirSupported(String sn, int channel) {
        return prefs().getBoolean(key("pir_supported", sn, channel), false);
    }

    /** The device's PIR alarm state (0: its alarm types offer no PIR), read as channel 0's isPirSupported. */
    public static void setPirState(String sn, int state) {
        // Only state != 0 is stored, and it goes into the channel 0 pir_supported key. So
        // isPirSupported(sn, 0) then returns that value, while other channels keep their own
        // entries.
        prefs().edit().putBoolean(key("pir_supported", sn, 0), state != 0).apply();
    }

    /** Whether the channel's humanoid (human detect) alarm is on. */
    public static boolean isHumanoidAlarmOpen(String sn, int channel) {
        return prefs().getBoolean(key("humanoid", sn, channel), false);
    }

    public static void setHumanoidAlarmOpen(String sn, int channel, boolean open) {
        prefs().edit().putBoolean(key("humanoid", sn, channel), open).apply();
    }

    public static boolean isHumanoidSupported(String sn, int channel) {
        return prefs().getBoolean(key("humanoid_supported", sn, channel), false);
    }

    /** Whether the device's alarm push was found open (its alarm config read without error). */
    public static boolean isAlarmPushOpen(String sn) {
        // Unlike the other flags, this one defaults to true, so a device that was never written
        // counts as open.
        return prefs().getBoolean(key("alarm_push", sn, 0), true);
    }

    public static boolean hasAlarmLocalCount(String sn) {
        // contains separates a stored count of 0 from no stored count, which the 0 default of
        // getAlarmLocalCount cannot do.
        return prefs().contains(key("alarm_local_count", sn, 0));
    }

    public static int getAlarmLocalCount(String sn) {
        return prefs().getInt(key("alarm_local_count", sn, 0), 0);
    }

    public static void setAlarmLocalCount(String sn, int count) {
        prefs().edit().putInt(key("alarm_local_count", sn, 0), count).apply();
    }

    public static boolean isAlarmLocalPushOpen(String sn, int input) {
        // The alarm input number takes the place of the channel in the key, so each input has its
        // own flag.
        return prefs().getBoolean(key("alarm_local_push", sn, input), false);
    }

    public static void setAlarmLocalPush(String sn, int input, boolean open) {
        prefs().edit().putBoolean(key("alarm_local_push", sn, input), open).apply();
    }

    public static boolean isBreathingLightSupported(String sn) {
        return prefs().getBoolean(key("breathing_light_supported", sn, 0), false);
    }

    public static void setBreathingLightSupported(String sn, boolean supported) {
        prefs().edit().putBoolean(key("breathing_light_supported", sn, 0), supported).apply();
    }

    public static boolean isBreathingLightOn(String sn) {
        return prefs().getBoolean(key("breathing_light", sn, 0), false);
    }

    public static void setBreathingLightOn(String sn, boolean on) {
        prefs().edit().putBoolean(key("breathing_light", sn, 0), on).apply();
    }

    public static boolean isSmartTrackSupported(String sn, int channel) {
        return prefs().getBoolean(key("smart_track_supported", sn, channel), false);
    }

    public static void setSmartTrackSupported(String sn, int channel, boolean supported) {
        prefs().edit().putBoolean(key("smart_track_supported", sn, channel), supported).apply();
    }

    public static boolean isSmartTrackEnabled(String sn, int channel) {
        return prefs().getBoolean(key("smart_track", sn, channel), false);
    }

    public static void setSmartTrackEnabled(String sn, int channel, boolean enabled) {
        prefs().edit().putBoolean(key("smart_track", sn, channel), enabled).apply();
    }

    /** Whether the app holds a cloud sign-in that push subscriptions can be sent with. */
    public static boolean isLoggedIn() {
        // A single account-wide flag that is not keyed by device.
        return prefs().getBoolean("push_logged_in", false);
    }

    public static void setLoggedIn(boolean loggedIn) {
        prefs().edit().putBoolean("push_logged_in", loggedIn).apply();
    }

    /** Whether the device or its channel lists the ability (comma-separated ability strings kept with them). */
    private static boolean hasAbility(String sn, int channel, String ability) {
        // Either lookup may return null; a missing record then contributes an empty part to the
        // ability text.
        com.mm.android.logic.db.Device d = com.mm.android.logic.db.DeviceManager.getInstance().getDeviceBySN(sn);
        com.mm.android.logic.db.Channel c = com.mm.android.logic.db.ChannelManager.getInstance().getChannel(sn, channel);
        // Commas wrap both lists so that only whole entries match: device "PTZ,Audio" and channel
        // "LiveShare" give ",PTZ,Audio,LiveShare,", which contains ",PTZ," but not ",PT,". The
        // match is case-sensitive.
        String all = "," + (d == null ? "" : d.getAbilityString()) + "," + (c == null ? "" : c.getAbilityString()) + ",";
        return all.contains("," + ability + ",");
    }

    /** Whether the channel can share its live video ("LiveShare" ability). */
    public static boolean hasLiveAbility(String sn, int channel) {
        return hasAbility(sn, channel, "LiveShare");
    }

    /** Whether the channel's camera can turn ("PTZ" ability). */
    public static boolean hasPtzAbility(String sn, int channel) {
        return hasAbility(sn, channel, "PTZ");
    }
}
