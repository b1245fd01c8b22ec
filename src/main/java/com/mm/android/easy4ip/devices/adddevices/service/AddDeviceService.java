package com.mm.android.easy4ip.devices.adddevices.service;

import com.company.NetSDK.SDKDEV_WLAN_DEVICE_LIST_EX;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.WlanInfo;

import rx.Observable;

/** The device-side work of the add-device flow: the Wi-Fi networks a device sees, and joining one. */
public interface AddDeviceService {

    /** The networks the device sees; null when the device can't be reached. */
    Observable<SDKDEV_WLAN_DEVICE_LIST_EX> queryWlanList(String token, Device device, int channel);

    /** Joins the device to the network with the password: 0, or the device SDK's error. */
    Observable<Integer> connectWlan(String token, WlanInfo wlan, Device device, String password);
}
