package com.mm.android.logic.buss.device;

/** A channel's battery query (DeviceManager.querySetting); the answer's listener. */
public class DeviceSettingTask {
    public interface DeviceSettingListener {
        /** result 20000 with the battery level, else the cloud's code and -1. */
        void onDeviceSettingResult(int result, int electric);
    }
}
