package com.mm.android.lc.smartConfig;

import android.content.Context;
import android.os.Handler;

/**
 * Stand-in for the smart-config library's sound and Wi-Fi broadcast sender. It sends nothing and
 * reports nothing to the handler; the camera shows up in the device search (INetSDK stand-in).
 */
public class SmartConfigHelper {

    public void start(String ssid, String password, String mode, String deviceSn, Context context, Handler handler) {
    }

    public void stop() {
    }
}
