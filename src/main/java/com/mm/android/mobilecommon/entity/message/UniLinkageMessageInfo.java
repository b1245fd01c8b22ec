package com.mm.android.mobilecommon.entity.message;

import java.io.Serializable;
import java.util.ArrayList;

/** A message of a device linked to an alarm: device, channel, time and pictures. */
public class UniLinkageMessageInfo implements Serializable {
    private long id;
    private String deviceId;
    private String channelId;
    private String name;
    private long time;
    private ArrayList<String> picurlArray;
    private String token;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public String getChannelId() { return channelId; }
    public void setChannelId(String channelId) { this.channelId = channelId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public ArrayList<String> getPicurlArray() { return picurlArray; }
    public void setPicurlArray(ArrayList<String> picurlArray) { this.picurlArray = picurlArray; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
}
