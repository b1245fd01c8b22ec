package com.mm.android.mobilecommon.entity.message;

import java.io.Serializable;

/** An entry of the push message centre. */
public class UniPushCenterMessageInfo implements Serializable {
    private String msgType;
    private int unreadCount;
    private String title;
    private long time;

    public String getMsgType() { return msgType; }
    public int getUnreadCount() { return unreadCount; }
    public String getTitle() { return title; }
    public long getTime() { return time; }
}
