/*
 * A serializable holder for one found day of device records: the playback cell and channel it
 * belongs to, its start and end time, and its playback and record types. It only stores what its
 * setters receive, and nothing here checks the range or the types.
 */
package com.mm.android.logic.utility;

import com.company.NetSDK.NET_TIME;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.play.control.playback.PlaybackCell;

import java.io.Serializable;

/** A found day of device records, kept by the playback screen per date: window cell, channel, range and types. */
public class PlaybackDeviceCache implements Serializable {
    /**
     * Java serialization also writes these fields, so serializing this object throws
     * NotSerializableException if a held cell, channel or time object is not serializable.
     */
    private PlaybackCell cell;
    private Channel channel;
    private NET_TIME startTime, endTime;
    private int playbackType, recordType;

    public PlaybackCell getCell() { return cell; }
    public void setCell(PlaybackCell cell) { this.cell = cell; }
    public Channel getChannel() { return channel; }
    public void setChannel(Channel channel) { this.channel = channel; }
    public NET_TIME getStartTime() { return startTime; }
    public void setStartTime(NET_TIME startTime) { this.startTime = startTime; }
    public NET_TIME getEndTime() { return endTime; }
    public void setEndTime(NET_TIME endTime) { this.endTime = endTime; }
    public int getPlaybackType() { return playbackType; }
    public void setPlaybackType(int playbackType) { this.playbackType = playbackType; }
    public int getRecordType() { return recordType; }
    public void setRecordType(int recordType) { this.recordType = recordType; }
}
