package com.mm.android.mobilecommon.entity.message;

import java.io.Serializable;
import java.util.ArrayList;

/** An alarm message of a device channel: ids, time, type, pictures and the record it links to. */
public class UniAlarmMessageInfo implements Serializable {
    private long id;
    private String deviceId;
    private String childId;
    private String name;
    private long time;
    private String alarmMessageType;
    private String description;
    private ArrayList<String> picurlArray = new ArrayList<>();
    private String thumbUrl;
    private long recordId;
    private String region;
    private String token;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public String getChildId() { return childId; }
    public void setChildId(String childId) { this.childId = childId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public String getAlarmMessageType() { return alarmMessageType; }
    public String getDescription() { return description; }
    public ArrayList<String> getPicurlArray() { return picurlArray; }
    public void setPicurlArray(ArrayList<String> picurlArray) { this.picurlArray = picurlArray; }
    public String getThumbUrl() { return thumbUrl; }
    public void setThumbUrl(String thumbUrl) { this.thumbUrl = thumbUrl; }
    public long getRecordId() { return recordId; }
    public void setRecordId(long recordId) { this.recordId = recordId; }
    public String getRegion() { return region; }
    public void setRegion(String region) { this.region = region; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    private boolean read;

    public boolean isRead() { return read; }
    public void setRead(boolean read) { this.read = read; }
    private String accessoryId;
    private int hasLinkage;

    /** The accessory (under the gateway deviceId) that raised the alarm, null for a camera's own alarm. */
    public String getAccessoryId() { return accessoryId; }
    /** 1 when cameras recorded with this alarm. */
    public int getHasLinkage() { return hasLinkage; }

    /** One message is one id; the screens find a message of their list again by it. */
    @Override
    public boolean equals(Object o) {
        return o instanceof UniAlarmMessageInfo && ((UniAlarmMessageInfo) o).id == id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
