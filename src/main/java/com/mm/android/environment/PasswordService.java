package com.mm.android.environment;

import com.mm.android.mobilecommon.exception.BusinessException;

/**
 * The keys the user gave for the devices' encrypted streams and pictures: the cloud key (cloud
 * records and pictures) and the device key (device records), by device serial, kept in the app's
 * preferences.
 */
public class PasswordService {
    private static final String CLOUD = "cloud_key_";
    private static final String DEVICE = "device_key_";

    public String getCloudPassword(String deviceSn) {
        return AppEnvironment.getAppProvider().get(CLOUD + deviceSn);
    }

    public void setCloudPassword(String deviceSn, String password) {
        AppEnvironment.getAppProvider().put(CLOUD + deviceSn, password);
    }

    public String getDevicePassword(String deviceSn) {
        return AppEnvironment.getAppProvider().get(DEVICE + deviceSn);
    }

    public void setDevicePassword(String deviceSn, String password) {
        AppEnvironment.getAppProvider().put(DEVICE + deviceSn, password);
    }

    /** Whether the app runs as a guest of another account's devices; this app signs in with its own account. */
    public boolean isSharedEnvironment() throws BusinessException {
        return false;
    }
}
