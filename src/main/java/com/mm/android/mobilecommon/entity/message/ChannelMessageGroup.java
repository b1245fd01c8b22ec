package com.mm.android.mobilecommon.entity.message;

import java.io.Serializable;

/** The latest messages of one device's channels, grouped for the message list. */
public class ChannelMessageGroup implements Serializable {
    private String deviceId;
    private boolean online;

    public ChannelMessageGroup(String deviceId, boolean online) {
        this.deviceId = deviceId;
        this.online = online;
    }

    public String getDeviceId() { return deviceId; }
    public boolean isOnline() { return online; }
}
