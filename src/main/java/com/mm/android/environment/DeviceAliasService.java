package com.mm.android.environment;

/**
 * The alias the alarm picture screen keeps for a device: the key its pictures last opened with,
 * by device serial, kept in the app's preferences.
 */
public class DeviceAliasService {
    private static final String ALIAS = "device_alias_";

    public String getAlias(String deviceSn) {
        return AppEnvironment.getAppProvider().get(ALIAS + deviceSn);
    }

    public void setAlias(String deviceSn, String alias) {
        AppEnvironment.getAppProvider().put(ALIAS + deviceSn, alias);
    }
}
