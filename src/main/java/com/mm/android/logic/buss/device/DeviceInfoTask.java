package com.mm.android.logic.buss.device;

/** Reading the device's info from the cloud into the stored device (DeviceOperationManager.getDeviceInfo); the answer's callback. */
public class DeviceInfoTask {
    public interface Callback {
        /** 20000 once stored, else the cloud's code. */
        void onDeviceInfoResult(int result);
    }
}
