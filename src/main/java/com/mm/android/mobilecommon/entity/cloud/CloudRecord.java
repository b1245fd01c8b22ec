/*
 * Tracks one cloud recording's download from queue to finished file. The constructor records the
 * source (record id, region, cloud URL and size), the destination and thumbnail paths, and the
 * starting progress and status. The setters then update the temp path, downloaded size, progress,
 * status, key and error code as the download moves on. Identity rests on recordId alone through
 * equals and hashCode.
 */
package com.mm.android.mobilecommon.entity.cloud;

import java.io.Serializable;

/**
 * A download task of a cloud recording and the file it becomes. Status: 0 downloading,
 * 1 done, 2 waiting, 3 stopped.
 */
public class CloudRecord implements Serializable {
    private String recordName;
    private String deviceId;
    private String filePath;
    /**
     * Not set by the constructor, so it starts null until setTempPath is called.
     */
    private String tempPath;
    private long recordId;
    private String region;
    private String cloudUrl;
    private long size;
    private long downloadedSize;
    /**
     * Set independently of downloadedSize; nothing keeps progress equal to downloadedSize over
     * size, e.g. 512 of 1024 bytes reads as 0.5 only if the caller sets it so.
     */
    private float progress;
    private String createTime;
    private int downloadStatus;
    private String eventType;
    private int duration;
    private String thumbUrl;
    private String thumbPath;
    private String encryptKey;
    /**
     * Not taken by the constructor and with no setter, so it stays 0 unless filled by other means;
     * the constructor's encryptKey sets only the key.
     */
    private int encryptMode;
    private long errorCode;

    public CloudRecord(String recordName, String deviceId, String filePath, long recordId, String region,
                       String cloudUrl, long size, long downloadedSize, float progress, String createTime,
                       int downloadStatus, String eventType, int duration, String thumbUrl, String thumbPath,
                       String encryptKey, long errorCode) {
        this.recordName = recordName;
        this.deviceId = deviceId;
        this.filePath = filePath;
        this.recordId = recordId;
        this.region = region;
        this.cloudUrl = cloudUrl;
        this.size = size;
        this.downloadedSize = downloadedSize;
        this.progress = progress;
        this.createTime = createTime;
        this.downloadStatus = downloadStatus;
        this.eventType = eventType;
        this.duration = duration;
        this.thumbUrl = thumbUrl;
        this.thumbPath = thumbPath;
        this.encryptKey = encryptKey;
        this.errorCode = errorCode;
    }

    public String getRecordName() { return recordName; }
    public String getDeviceId() { return deviceId; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public String getTempPath() { return tempPath; }
    public void setTempPath(String tempPath) { this.tempPath = tempPath; }
    public long getRecordId() { return recordId; }
    public String getCloudUrl() { return cloudUrl; }
    public long getSize() { return size; }
    public long getDownloadedSize() { return downloadedSize; }
    public void setDownloadedSize(long downloadedSize) { this.downloadedSize = downloadedSize; }
    public float getProgress() { return progress; }
    public void setProgress(float progress) { this.progress = progress; }
    public int getDownloadStatus() { return downloadStatus; }
    public void setDownloadStatus(int downloadStatus) { this.downloadStatus = downloadStatus; }
    public String getThumbUrl() { return thumbUrl; }
    public String getThumbPath() { return thumbPath; }
    public String getEncryptKey() { return encryptKey; }
    public void setEncryptKey(String encryptKey) { this.encryptKey = encryptKey; }
    public int getEncryptMode() { return encryptMode; }
    public long getErrorCode() { return errorCode; }
    public void setErrorCode(long errorCode) { this.errorCode = errorCode; }

    /** One record id is one download, whichever copy (queue, list, store) holds it. */
    @Override
    public boolean equals(Object o) {
        // Compares recordId alone, so two copies with different status or progress are equal,
        // which matches hashCode below.
        return o instanceof CloudRecord && ((CloudRecord) o).recordId == recordId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves, as Long.hashCode
        // does; e.g. recordId 1 gives 1, and 2^32 + 1 gives 0.
        return (int) (recordId ^ (recordId >>> 32));
    }
}
