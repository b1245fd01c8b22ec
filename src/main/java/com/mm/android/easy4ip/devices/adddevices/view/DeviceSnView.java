package com.mm.android.easy4ip.devices.adddevices.view;

/** The serial-number screen: the typed serial, the check's errors, and where the device is set up next. */
public interface DeviceSnView extends AddDeviceBaseView {
    String getInputSN();

    /** The cloud could not be asked; code is its error. */
    void showError(String message, int code);

    /** 40116 bound to this account, 40108 to another (the account id), -5555 unknown to the cloud. */
    void showAddError(int code, String userId);

    /** The cloud knows the device but it is offline. */
    void onDeviceUnavailable();

    void goSelectDeviceType();

    void goSoftApConfig(String sn);

    /** Set up over the network: Wi-Fi (true) or a cable (false). */
    void goNetworkConfig(boolean wifi);

    void goSelectPairMode();
}
