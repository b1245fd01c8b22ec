package com.mm.android.logic.buss.device;

/** Removing a device from the account (DeviceOperationManager.deleteDevice); the answer's callback. */
public class DeleteDeviceTask {
    public interface Callback {
        void onDeleteDeviceResult(int result);
    }
}
