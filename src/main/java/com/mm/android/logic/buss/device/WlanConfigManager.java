package com.mm.android.logic.buss.device;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDKDEV_WLAN_DEVICE_LIST_EX;
import com.mm.easy4ip.dhcommonlib.p2plogin.P2pLoginInfo;
import com.mm.easy4ip.dhcommonlib.p2plogin.P2pLoginManager2;

/** Device configs and the Wi-Fi scan over the device SDK on the device's P2P login; 0 or the SDK's error. */
public class WlanConfigManager {

    /** Hears whether the Wi-Fi config was set, with 0 or the SDK's error. */
    public interface WlanConfigListener {
        void onWifiConfigResult(boolean bSetOK, int cmd);
    }

    /** Gets (set false) or sets the device's config command on channel into or from config. */
    public static int config(String sn, String command, int channel, Object config, boolean set) {
        P2pLoginInfo login = P2pLoginManager2.getInstance().getLoginInfo(sn);
        try {
            if (login.loginHandle == 0) {
                return INetSDK.GetLastError();
            }
            boolean ok = set ? INetSDK.SetNewDevConfig(login.loginHandle, command, channel, config, 5000)
                    : INetSDK.GetNewDevConfig(login.loginHandle, command, channel, config, 5000);
            return ok ? 0 : INetSDK.GetLastError();
        } finally {
            P2pLoginManager2.getInstance().release(login.loginKey);
        }
    }

    /** Fills out with the networks the device sees. */
    static int scan(String sn, SDKDEV_WLAN_DEVICE_LIST_EX out) {
        P2pLoginInfo login = P2pLoginManager2.getInstance().getLoginInfo(sn);
        try {
            if (login.loginHandle == 0) {
                return INetSDK.GetLastError();
            }
            return INetSDK.GetDevConfig(login.loginHandle, INetSDK.SDK_DEV_WLAN_DEVICE_CONFIG_EX, -1, out, 5000)
                    ? 0 : INetSDK.GetLastError();
        } finally {
            P2pLoginManager2.getInstance().release(login.loginKey);
        }
    }
}
