package com.mm.android.logic.buss.device;

/** Sharing a device with another account (DeviceManager.shareDevice); the answer's listener. */
public class ShareDeviceTask {
    public interface OnShareDeviceListener {
        /** 20000 on success, else the cloud's code (40207 no such account, 40206 too many shares). */
        void onShareDeviceResult(int errorId);
    }
}
