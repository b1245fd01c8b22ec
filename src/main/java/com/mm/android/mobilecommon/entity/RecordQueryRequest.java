/*
 * Bundles the filters and paging values of one record query into a mutable serializable object,
 * with every field a plain get/set pair and no checks. The caller picks which fields matter. The
 * time range and the event, alarm and record types narrow the result, while count, limit, pageSize
 * and the record ids carry the paging values.
 */
package com.mm.android.mobilecommon.entity;

import java.io.Serializable;

/** The conditions of a record query: device and channel, time range, event type and paging. */
public class RecordQueryRequest implements Serializable {
    private String deviceSn;
    private String deviceId;
    /**
     * Boxed Integer, so the channel can be left null, unlike the primitive fields, which default
     * to 0.
     */
    private Integer channelIndex;
    /**
     * Primitive longs default to 0 when unset, and no check keeps startTime at or before endTime.
     */
    private long startTime;
    private long endTime;
    private String eventType;
    private String alarmType;
    private String recordType;
    private int count;
    private int limit;
    private int pageSize;
    /**
     * Both record ids default to 0 when never set, so a real id of 0 cannot be told apart from an
     * unset one.
     */
    private long lastRecordId;
    private long recordId;
    private String region;
    private String token;
    private long messageId;

    public String getDeviceSn() { return deviceSn; }
    public void setDeviceSn(String deviceSn) { this.deviceSn = deviceSn; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public Integer getChannelIndex() { return channelIndex; }
    public void setChannelIndex(Integer channelIndex) { this.channelIndex = channelIndex; }
    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public String getEventType() { return eventType; }
    public void setEventType(String eventType) { this.eventType = eventType; }
    public String getAlarmType() { return alarmType; }
    public void setAlarmType(String alarmType) { this.alarmType = alarmType; }
    public String getRecordType() { return recordType; }
    public void setRecordType(String recordType) { this.recordType = recordType; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public int getLimit() { return limit; }
    public void setLimit(int limit) { this.limit = limit; }
    public int getPageSize() { return pageSize; }
    public void setPageSize(int pageSize) { this.pageSize = pageSize; }
    public long getLastRecordId() { return lastRecordId; }
    public void setLastRecordId(long lastRecordId) { this.lastRecordId = lastRecordId; }
    public long getRecordId() { return recordId; }
    public void setRecordId(long recordId) { this.recordId = recordId; }
    public String getRegion() { return region; }
    public void setRegion(String region) { this.region = region; }
    public String getToken() { return token; }
    public long getMessageId() { return messageId; }
    public void setMessageId(long messageId) { this.messageId = messageId; }
    public void setToken(String token) { this.token = token; }
}
