package com.mm.android.easy4ip.devices.adddevices.view;

/** The device-type tiles: 0 Wi-Fi camera, 1 doorbell or chime, 2 hub, 3 other, 4 accessory. */
public interface DeviceTypeView {
    void onDeviceTypeSelected(int deviceType);
}
