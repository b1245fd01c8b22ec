package com.mm.android.easy4ip.devices.adddevices.view;

/** The password screen of a secured network. */
public interface WifiConnectView extends AddDeviceBaseView {
    String getWifiPassword();

    /** The device joined the network. */
    void onWifiConnected(String message);

    void onIgnoreWifi();

    void goSelectOtherWifi();
}
