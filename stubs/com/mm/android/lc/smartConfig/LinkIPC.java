package com.mm.android.lc.smartConfig;

import android.os.Handler;

/**
 * Stand-in for the smart-config library's Wi-Fi link sender, which sends the network name and
 * password to a camera for up to the given time. It sends nothing and reports nothing to the
 * handler; the camera shows up in the device search (INetSDK stand-in) instead.
 */
public class LinkIPC {

    public LinkIPC(long timeoutMs) {
    }

    public void start(String ssid, String password, String mode, String deviceSn) {
    }

    public void stop() {
    }

    public void setHandler(String deviceSn, Handler handler) {
    }
}
