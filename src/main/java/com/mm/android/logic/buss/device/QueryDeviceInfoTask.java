package com.mm.android.logic.buss.device;

import com.mm.android.logic.db.AddDeviceInfo;

/** Checking a serial number with the cloud (DeviceManager.queryDeviceInfo); the answer's listener. */
public class QueryDeviceInfoTask {
    public interface Callback {
        /** 20000 with what the cloud knows of the device, else the cloud's error and null. */
        void onDeviceInfoResult(int errorCode, AddDeviceInfo deviceInfo);
    }
}
