package com.mm.android.logic.buss.device;

/** Giving a new device its first admin password (DeviceManager.initDeviceAccount); the answer's listener. */
public class InitDeviceAccountTask {
    public interface Callback {
        /** 20000, or the device SDK's error. */
        void onAccountInitResult(int errorCode);
    }
}
