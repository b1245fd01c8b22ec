package com.lorreno.videoview.source;

import com.lorreno.videoview.CameraInfo;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.mobilecommon.entity.cloud.CloudRecord;

/**
 * A recorded source whose stream may be encrypted: the key it is played with (psk), and the local
 * copy to play instead of the stream when there is one (the move path: the finished download of
 * the record in the download list).
 */
public abstract class EncryptablePlayerSource extends CameraInfo {
    public boolean isEncrypted() {
        return encrypt;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypt = encrypted;
    }

    public String getPassword() {
        return psk;
    }

    public String getMovePath() {
        CloudRecord copy = AppEnvironment.getDownloadRecordDao().findById(recordId);
        return copy != null && copy.getDownloadStatus() == 1 ? copy.getFilePath() : null;
    }
}
