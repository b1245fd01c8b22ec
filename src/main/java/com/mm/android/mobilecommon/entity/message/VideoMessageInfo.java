/*
 * Holds one video message of a channel. Three public fields (channel name, picture URL and record)
 * are read and written directly. Device serial, channel index, time, id and read flag sit behind
 * getters and setters. The class is Serializable, so it can travel whole in an extra.
 */
package com.mm.android.mobilecommon.entity.message;

import com.mm.android.mobilecommon.entity.RecordInfo;

import java.io.Serializable;

/** A video message of a channel: its record, picture and channel name. */
public class VideoMessageInfo implements Serializable {
    public String mChannelName;
    public String mPicUrl;
    /**
     * RecordInfo must itself be serializable, or Java serialization of this object fails.
     */
    public RecordInfo mRecordInfo;
    private long id;
    private String deviceSnCode;
    private int channeIndex;
    private long time;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getDeviceSnCode() { return deviceSnCode; }
    public void setDeviceSnCode(String deviceSnCode) { this.deviceSnCode = deviceSnCode; }
    public int getChanneIndex() { return channeIndex; }
    public void setChanneIndex(int channeIndex) { this.channeIndex = channeIndex; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    /**
     * Read flag of this message; it starts false for a new instance.
     */
    private boolean read;

    public boolean isRead() { return read; }
    public void setRead(boolean read) { this.read = read; }
}
