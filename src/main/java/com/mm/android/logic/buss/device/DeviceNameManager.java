package com.mm.android.logic.buss.device;

import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;

/** The names the account's devices are shown by, and the video key last typed for each device. */
public class DeviceNameManager {
    private static final DeviceNameManager INSTANCE = new DeviceNameManager();

    public static DeviceNameManager getInstance() {
        return INSTANCE;
    }

    /** The stored device's name, or the SN itself when the device is not stored. */
    public String getDeviceName(String sn) {
        Device device = DeviceManager.getInstance().getDeviceBySN(sn);
        return device == null || device.getDeviceName() == null ? sn : device.getDeviceName();
    }

    /** Keeps the key the device's encrypted video was opened with ("" forgets it). */
    public void save(String sn, String videoKey) {
        com.mm.android.logic.buss.setup.LogicSetup.getPrefs().edit().putString("video_key_" + sn, videoKey).apply();
    }
}
