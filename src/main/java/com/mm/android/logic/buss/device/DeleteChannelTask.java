package com.mm.android.logic.buss.device;

/** Removing a channel (a camera bound to a hub) from the account (DeviceOperationManager.deleteChannel); the answer's callback. */
public class DeleteChannelTask {
    public interface Callback {
        void onDeleteChannelResult(int result, int channel);
    }
}
