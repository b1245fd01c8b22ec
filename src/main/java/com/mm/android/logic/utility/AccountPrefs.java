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
    private static final String[] LEGACY_KEYS = {"gesture_lock", "gesture_lock_switch", "remember_password"};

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
        return prefs().getString(KEY_SECRET_KEY + userId, "");
    }

    public static void saveSecretKey(String userId, String key) {
        prefs().edit().putString(KEY_SECRET_KEY + userId, key).apply();
    }
}
