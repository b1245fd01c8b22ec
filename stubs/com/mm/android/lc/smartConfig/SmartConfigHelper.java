package com.mm.android.lc.smartConfig;

import android.content.Context;
import android.os.Handler;

import com.company.NetSDK.DeviceStore;

/**
 * Stand-in for the smart-config library's sound and Wi-Fi broadcast sender. It hands the network
 * and password to the camera of the device stand-in, as LinkIPC does, and reports nothing to the
 * handler; a camera that joined shows up in the device search (INetSDK stand-in).
 */
public class SmartConfigHelper {

    public void start(String ssid, String password, String mode, String deviceSn, Context context, Handler handler) {
        DeviceStore.smartConfig(deviceSn, ssid, password);
    }

    public void stop() {
    }
}
