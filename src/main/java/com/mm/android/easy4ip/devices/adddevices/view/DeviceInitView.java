package com.mm.android.easy4ip.devices.adddevices.view;

import com.mm.android.logic.db.Device;

/** The first-password screen, and where the created device is set up next. */
public interface DeviceInitView extends AddDeviceBaseView {
    boolean isPasswordValid();

    String getPassword();

    /** The phone number or mail for resetting the password; may be empty. */
    String getResetContact();

    void onInitFailed(int errorCode);

    void goSoftApConfig(Device device);

    void goWifiConfig(Device device);

    void goWiredConfig(Device device);
}
