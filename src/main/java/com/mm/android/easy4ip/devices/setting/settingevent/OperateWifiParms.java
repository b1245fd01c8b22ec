package com.mm.android.easy4ip.devices.setting.settingevent;

/** The Wi-Fi operation sent to a platform-2 device as JSON: network, action ("connect") and password. */
public class OperateWifiParms {
    private String ssid;
    private String action;
    private String password;

    public OperateWifiParms(String ssid, String action, String password) {
        this.ssid = ssid;
        this.action = action;
        this.password = password;
    }
}
