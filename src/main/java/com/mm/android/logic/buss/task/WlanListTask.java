package com.mm.android.logic.buss.task;

/** Reading the networks a device sees (DeviceManager.getWifiList); the answer's listener. */
public class WlanListTask {
    public interface WlanListListener {
        /** cmd 0 with the SDKDEV_WLAN_DEVICE_LIST_EX, else the SDK's error. */
        void onWifiListResult(int cmd, int result, Object dataObj);
    }
}
