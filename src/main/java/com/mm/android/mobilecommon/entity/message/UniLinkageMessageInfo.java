/*
 * Holds one linked-device message as read-only state with getters only. Its picurlArray starts
 * null, unlike the empty list UniAlarmMessageInfo starts with, so callers must check for null
 * before iterating.
 */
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
    public String getDeviceId() { return deviceId; }
    public String getChannelId() { return channelId; }
    public String getName() { return name; }
    public long getTime() { return time; }
    public ArrayList<String> getPicurlArray() { return picurlArray; }
    public String getToken() { return token; }
}
