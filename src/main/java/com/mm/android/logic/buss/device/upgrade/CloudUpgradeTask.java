package com.mm.android.logic.buss.device.upgrade;

import com.mm.android.logic.params.DeviceVersion;

/** Reading a device's firmware versions and upgrade state (CloudUpgradeManager.queryUpgradeInfo); the answer's callback. */
public class CloudUpgradeTask {
    public interface Callback {
        /** status and degree (percent) of a running upgrade; version null when the cloud can't tell. */
        void onUpgradeInfo(int result, String status, String degree, DeviceVersion version);
    }
}
