package com.mm.android.logic.buss.device;

/** A control sent to the device through the cloud (DeviceOperationManager.rebootDevice); the answer's callback. */
public class HotPicTask {
    public interface Callback {
        /** 20000 when done, else the cloud's code. */
        void onHotPicEnableResult(int result);
    }
}
