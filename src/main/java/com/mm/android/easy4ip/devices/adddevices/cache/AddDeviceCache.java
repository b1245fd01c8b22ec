package com.mm.android.easy4ip.devices.adddevices.cache;

import com.mm.android.logic.db.AddDeviceInfo;
import com.mm.android.logic.db.Device;

/**
 * The add-device flow's shared state while its screens run: the device being added, the gateway an
 * accessory is paired with, and whether the flow runs over the device's hotspot (soft AP) or
 * re-configures the Wi-Fi of a device already on the account. The host clears it when it closes.
 */
public class AddDeviceCache {
    private static final AddDeviceCache INSTANCE = new AddDeviceCache();

    private AddDeviceInfo deviceInfo;
    private Device accessoryGateway;
    private boolean softApConfig;
    private boolean wifiOfflineConfiguration;

    public static AddDeviceCache instance() {
        return INSTANCE;
    }

    /** The device being added; a blank one when the flow has none yet. */
    public synchronized AddDeviceInfo getDeviceInfo() {
        if (deviceInfo == null) {
            deviceInfo = new AddDeviceInfo();
        }
        return deviceInfo;
    }

    public synchronized void setDeviceInfo(AddDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public synchronized Device getAccessoryGateway() {
        return accessoryGateway;
    }

    public synchronized void setAccessoryGateway(Device accessoryGateway) {
        this.accessoryGateway = accessoryGateway;
    }

    public synchronized boolean isSoftAPConfig() {
        return softApConfig;
    }

    public synchronized void setIsSoftAPConfig(boolean softApConfig) {
        this.softApConfig = softApConfig;
    }

    public synchronized boolean getIsWifiOfflineConfiguration() {
        return wifiOfflineConfiguration;
    }

    public synchronized void setIsWifiOfflineConfiguration(boolean offline) {
        this.wifiOfflineConfiguration = offline;
    }

    public synchronized void clearCache() {
        deviceInfo = null;
        accessoryGateway = null;
        softApConfig = false;
        wifiOfflineConfiguration = false;
    }
}
