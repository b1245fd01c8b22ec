/*
 * Serializable holder for one notice's fields, set and read through plain accessors with no
 * validation or conversion.
 */
package com.mm.android.logic.db;

import java.io.Serializable;

/** A system notice: type, title, content, image and time (as shown). */
public class SystemMessage implements Serializable {
    /**
     * notifyType is a raw int code; no mapping from code to kind is defined here.
     */
    private int notifyType;
    private String notifyTitle;
    private String notifyContent;
    private String notifyImage;
    /**
     * notifyTime stays a String, so any parsing or ordering by time is left to the caller.
     */
    private String notifyTime;

    public int getNotifyType() { return notifyType; }
    public void setNotifyType(int notifyType) { this.notifyType = notifyType; }
    public String getNotifyTitle() { return notifyTitle; }
    public void setNotifyTitle(String notifyTitle) { this.notifyTitle = notifyTitle; }
    public String getNotifyContent() { return notifyContent; }
    public void setNotifyContent(String notifyContent) { this.notifyContent = notifyContent; }
    public String getNotifyImage() { return notifyImage; }
    public void setNotifyImage(String notifyImage) { this.notifyImage = notifyImage; }
    public String getNotifyTime() { return notifyTime; }
    public void setNotifyTime(String notifyTime) { this.notifyTime = notifyTime; }
}
