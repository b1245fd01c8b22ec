package com.lorreno.videoview.source;

/**
 * A cloud record of a device channel to play: its record id, region, address and event type; the
 * play position (seconds from the record's start) is where the next play begins.
 */
public class CloudPlayerSource extends EncryptablePlayerSource {
    private String region;
    private String cloudUrl;
    private String eventType;

    public CloudPlayerSource(String deviceSn, int channelId) {
        this.deviceId = deviceSn;
        this.channelId = channelId;
    }

    public void seekTo(int seconds) {
        offset = Math.max(0, seconds);
    }

    public int getCurrentPosition() {
        return offset;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    /** The cloud record's kind (5: a cloud video record), the stream's HLS type. */
    public void setCloudRecordType(int type) {
        this.hlsType = type;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setCloudUrl(String cloudUrl) {
        this.cloudUrl = cloudUrl;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }
}
