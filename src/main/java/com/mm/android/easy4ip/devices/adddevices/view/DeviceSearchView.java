package com.mm.android.easy4ip.devices.adddevices.view;

import com.company.NetSDK.DEVICE_NET_INFO_EX;

/** The LAN search for the device being added. */
public interface DeviceSearchView {
    void showSearching();

    void hideSearching();

    /** Found and waiting for its first password. */
    void onDeviceReady(boolean wifi, DEVICE_NET_INFO_EX device);

    /** Found, but it already has a password. */
    void onDeviceNotReady(boolean wifi);

    void onSearchTimeout();
}
