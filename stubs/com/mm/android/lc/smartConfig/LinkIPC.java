package com.mm.android.lc.smartConfig;

import android.os.Handler;

import com.company.NetSDK.DeviceStore;

/**
 * Stand-in for the smart-config library's Wi-Fi link sender, which sends the network name and
 * password to a camera for up to the given time. It hands them to the camera of the device
 * stand-in, which joins the network only with its right password and is then found by the
 * device search (INetSDK stand-in); it reports nothing to the handler.
 */
public class LinkIPC {

    public LinkIPC(long timeoutMs) {
    }

    public void start(String ssid, String password, String mode, String deviceSn) {
        DeviceStore.smartConfig(deviceSn, ssid, password);
    }

    public void stop() {
    }

    public void setHandler(String deviceSn, Handler handler) {
    }
}
