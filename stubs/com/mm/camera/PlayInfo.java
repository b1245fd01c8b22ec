package com.mm.camera;

/** Stand-in for the player SDK's RTSP source (com.mm.camera.PlayInfo): a URL, its key, encryption and whether it is a playback. */
public class PlayInfo extends WindowInfo {
    private String rtspUrl, psk;
    private boolean encrypted, playback;

    public String getRtspUrl() {
        return rtspUrl;
    }

    public void setRtspUrl(String rtspUrl) {
        this.rtspUrl = rtspUrl;
    }

    public void setPsk(String psk) {
        this.psk = psk;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public void setPlayback(boolean playback) {
        this.playback = playback;
    }
}
