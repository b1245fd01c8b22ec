/*
 * Describes a change of an accessory's camera link, with the new device and channel ids as get/set
 * pairs. The replaced link's ids and the preset flag have setters only, so only the new link can
 * be read back from the object.
 */
package com.mm.android.mobilecommon.entity;

import java.io.Serializable;

/** An accessory's link to a camera channel, with the link it replaces. */
public class LinkageInfo implements Serializable {
    private String linkDeviceId;
    private String linkChannelId;
    private String oldLinkDeviceId;
    private String oldLinkChannelId;
    /**
     * Set only, and defaults to false until setHasPreset is called.
     */
    private boolean hasPreset;

    public String getLinkDeviceId() { return linkDeviceId; }
    public void setLinkDeviceId(String linkDeviceId) { this.linkDeviceId = linkDeviceId; }
    public String getLinkChannelId() { return linkChannelId; }
    public void setLinkChannelId(String linkChannelId) { this.linkChannelId = linkChannelId; }
    public void setOldLinkDeviceId(String oldLinkDeviceId) { this.oldLinkDeviceId = oldLinkDeviceId; }
    public void setOldLinkChannelId(String oldLinkChannelId) { this.oldLinkChannelId = oldLinkChannelId; }
    public void setHasPreset(boolean hasPreset) { this.hasPreset = hasPreset; }
}
