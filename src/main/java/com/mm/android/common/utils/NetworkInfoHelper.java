package com.mm.android.common.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/** Wi-Fi information helpers. */
public final class NetworkInfoHelper {
    private NetworkInfoHelper() {
    }

    /** The name of the Wi-Fi network the phone is on, or "" when none is known. */
    public static String getWifiSsid(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || "<unknown ssid>".equals(ssid)) {
            return "";
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * The security of a Wi-Fi network the device found, from its authentication mode (0 open,
     * 1 shared, 2/4/6 WPA, WPA2 or both with a server, 3/5/7 the same with a pre-shared key) and
     * cipher (0 none, 1 WEP, 2 TKIP, 3 AES, 4 both): 0 open, 1 WEP, 2 WPA personal, 3 WPA enterprise.
     */
    public static int getEncryptMode(int authMode, int encrAlgr) {
        if (authMode == 0 && encrAlgr == 0) {
            return 0;
        }
        if (authMode <= 1 || encrAlgr == 1) {
            return 1;
        }
        return authMode % 2 == 0 ? 3 : 2;
    }
}
