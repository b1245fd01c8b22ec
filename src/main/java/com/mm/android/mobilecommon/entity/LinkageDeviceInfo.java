/*
 * Describes one camera channel offered as a linkage target. The device id and channel id locate
 * it, while the channel UUID, display name and PTZ flag come along for display and choosing. Every
 * field is a plain get/set pair.
 */
package com.mm.android.mobilecommon.entity;

import java.io.Serializable;

/** A camera channel that can be linked to an accessory alarm. */
public class LinkageDeviceInfo implements Serializable {
    private String deviceId;
    private String channelId;
    private String channelUUid;
    private String name;
    /**
     * True when the channel can pan, tilt and zoom; its accessors are isPTZ and setPTZ, after the
     * field name.
     */
    private boolean PTZ;

    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public String getChannelId() { return channelId; }
    public void setChannelId(String channelId) { this.channelId = channelId; }
    public String getChannelUUid() { return channelUUid; }
    public void setChannelUUid(String channelUUid) { this.channelUUid = channelUUid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean isPTZ() { return PTZ; }
    public void setPTZ(boolean PTZ) { this.PTZ = PTZ; }
}
