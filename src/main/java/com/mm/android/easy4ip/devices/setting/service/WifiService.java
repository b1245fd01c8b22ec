package com.mm.android.easy4ip.devices.setting.service;

import com.mm.android.logic.db.Device;

import rx.Observable;

/** The cloud's Wi-Fi calls for platform-2 devices; answers are the cloud's JSON or its result code (20000 = done). */
public interface WifiService {
    Observable<String> getDeviceAbility(String sn, String channelId, String apId);

    Observable<String> getCurrentWifi(Device device);

    Observable<String> getWifiList(Device device);

    Observable<Integer> enableWlan(Device device);

    Observable<Integer> operateWifi(Device device, String operation);
}
