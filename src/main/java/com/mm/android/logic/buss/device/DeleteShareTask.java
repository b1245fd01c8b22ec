package com.mm.android.logic.buss.device;

/** Giving back a device shared with the account (DeviceOperationManager.deleteShare); the answer's callback. */
public class DeleteShareTask {
    public interface Callback {
        void onDeleteShareResult(int result);
    }
}
