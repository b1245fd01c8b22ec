package com.mm.android.logic.buss.alarm.pir;

import java.util.HashMap;

/** Results of setting and of querying a device's PIR switches ("alarmPIR"). */
public interface PirCallback {
    void onPirConfigResult(int resultCode, String deviceSn, HashMap<String, Boolean> map);

    void onPirStateResult(int resultCode, HashMap<String, Boolean> map, String deviceSn);
}
