package com.mm.android.logic.buss.device;

/** Setting a device's cover mode in the cloud (DeviceManager.setCoverMode); the answer's listener. */
public class CoverSetTask {
    public interface CoverSetListener {
        /** 20000 on success, else the cloud's code. */
        void onCoverModeResult(int result);
    }
}
