package com.mm.android.logic.buss.task;

/** Reading a device's Wi-Fi config (DeviceManager.getWifiConnection); the answer's listener. */
public class WlanConnectionTask {
    public interface WlanConnectListener {
        /** cmd 0 with the CFG_NETAPP_WLAN, else the SDK's error. */
        void onWifiConnectionInfo(int cmd, int result, Object obj);
    }
}
