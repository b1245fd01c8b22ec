package com.mm.android.mobilecommon.entity.message;

import java.io.Serializable;

/** The latest message of a channel, box child or accessory (AP). */
public class UniChannelLatestMessageInfo implements Serializable {
    /** What kind of child of a device the message belongs to. */
    public enum ChildType { Channel, BoxChild, Ap }

    private String alarmMessageType;

    public String getAlarmMessageType() { return alarmMessageType; }
}
