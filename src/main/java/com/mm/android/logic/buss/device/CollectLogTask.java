package com.mm.android.logic.buss.device;

/** Switching the device's log collection (DeviceOperationManager.setCollectLog); the answer's callback. */
public class CollectLogTask {
    public interface Callback {
        /** update is the state that was asked for. */
        void onCollectLogSet(int result, boolean update);
    }
}
