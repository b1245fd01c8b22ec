package com.lorreno.videoview.source;

import com.lorreno.videoview.CameraInfo;

/**
 * A recorded source whose stream may be encrypted: the key it is played with (psk), and the local
 * copy to play instead of the stream when there is one (the move path; none here).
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
        return null;
    }
}
