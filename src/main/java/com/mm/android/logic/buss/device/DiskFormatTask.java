package com.mm.android.logic.buss.device;

/** Formatting a device's storage (DeviceManager.formatDisk); the answer's listener. */
public class DiskFormatTask {
    public interface DiskFormatListener {
        /** 0 on success, else the device SDK's error code. */
        void onFormatResult(int result);
    }
}
