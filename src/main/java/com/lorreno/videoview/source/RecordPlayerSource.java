package com.lorreno.videoview.source;

/**
 * A device's stored record to play: by time range (start moves with seeking) or by file name.
 * A file-named record keeps its position as a seek offset in seconds.
 */
public class RecordPlayerSource extends EncryptablePlayerSource {
    // A private deployment's platform login, set only there.
    private int devPlatform;
    private String loginUsername;
    private String loginPassword;
    private String loginDeviceSn;
    private int streamType;
    private int recordEventType;
    private boolean platformLogin;

    public void setDeviceSn(String deviceSn) {
        this.deviceId = deviceSn;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** The device whose file is played; empty for a record played by time. */
    public String getFileDeviceSn() {
        return fileName == null ? "" : deviceId;
    }

    public void seekTo(int seconds) {
        int target = Math.max(0, seconds);
        if (fileName == null) {
            startTime += (target - offset) * 1000L;
        }
        offset = target;
    }

    public int getSeekOffset() {
        return offset;
    }

    public long getPositionMs() {
        return startTime;
    }

    public void setDevPlatform(int devPlatform) {
        this.devPlatform = devPlatform;
    }

    public void setLoginUsername(String loginUsername) {
        this.loginUsername = loginUsername;
    }

    public void setLoginPassword(String loginPassword) {
        this.loginPassword = loginPassword;
    }

    public void setLoginDeviceSn(String loginDeviceSn) {
        this.loginDeviceSn = loginDeviceSn;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public void setRecordEventType(int recordEventType) {
        this.recordEventType = recordEventType;
    }

    public void setPlatformLogin(boolean platformLogin) {
        this.platformLogin = platformLogin;
    }
}
