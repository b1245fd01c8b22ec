package com.mm.camera;

/**
 * Stand-in for the player SDK's device-record source (com.mm.camera.PlaybackInfo): a channel's
 * storage-card records from startTime to endTime (seconds), of a record type, by time or by file.
 */
public class PlaybackInfo extends WindowInfo {
    public long startTime, endTime;
    public int playbackType, recordType;

    public long getPlayStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
