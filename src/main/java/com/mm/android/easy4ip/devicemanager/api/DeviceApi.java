package com.mm.android.easy4ip.devicemanager.api;

import com.mm.android.easy4ip.devicemanager.response.MapResponse;

import java.util.HashMap;

import rx.Observable;

/** The cloud's device switches and plans. */
public interface DeviceApi {
    /** Reads, for each channel, the switch named by its value. */
    Observable<MapResponse> querySwitches(String sn, HashMap<Integer, String> typeMap);

    /** Sets the named switches of a channel; emits 20000 on success or the cloud's error code. */
    Observable<Integer> setSwitches(String sn, int channel, HashMap<String, Boolean> switches);

    /** Saves the local recording plan ({"channels":[{"channelId","rules":[...]}]}); emits the answer as JSON. */
    Observable<String> setLocalVideosPlan(String sn, String planJson);
}
