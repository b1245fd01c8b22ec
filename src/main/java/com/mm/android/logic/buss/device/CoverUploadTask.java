package com.mm.android.logic.buss.device;

/** Uploading a device's cover picture to the cloud (DeviceManager.uploadCover); the answer's listener. */
public class CoverUploadTask {
    public interface CoverUploadListener {
        /** 20000 on success, else the cloud's code. */
        void onCoverUploadResult(int result);
    }
}
