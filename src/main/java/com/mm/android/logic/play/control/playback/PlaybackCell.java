package com.mm.android.logic.play.control.playback;

import com.company.NetSDK.NET_RECORDFILE_INFO;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/** A playback window's day (tag "winCell"): its records, the played offset in seconds from the day start, the time-bar zoom, record and stream type and the chosen speed. */
public class PlaybackCell implements Serializable {
    private Date dayStart;
    private List<NET_RECORDFILE_INFO> recordFiles;
    private long currentOffset, zoom;
    private int recordType, streamType;
    private float speed = 1f;

    public Date getDayStart() {
        return dayStart;
    }

    public void setDayStart(Date dayStart) {
        this.dayStart = dayStart;
    }

    public List<NET_RECORDFILE_INFO> getRecordFiles() {
        return recordFiles;
    }

    public void setRecordFiles(List<NET_RECORDFILE_INFO> recordFiles) {
        this.recordFiles = recordFiles;
    }

    public long getCurrentOffset() {
        return currentOffset;
    }

    public void setCurrentOffset(long currentOffset) {
        this.currentOffset = currentOffset;
    }

    public void setZoom(long zoom) {
        this.zoom = zoom;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    /** The speed the user chose on the time bar for this window. */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /** 3 for a cloud recording, else the device stream type. */
    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }
}
