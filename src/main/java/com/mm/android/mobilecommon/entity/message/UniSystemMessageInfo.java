/*
 * Holds one system message as read-only state: id, title, content, time and read flag have getters
 * and no setters, so none can be changed through this class.
 */
package com.mm.android.mobilecommon.entity.message;

import java.io.Serializable;

/** A system message from the cloud. */
public class UniSystemMessageInfo implements Serializable {
    private long id;

    public long getId() { return id; }
    private String title;
    private String content;
    private long time;
    private boolean read;

    public String getTitle() { return title; }
    public String getContent() { return content; }
    public long getTime() { return time; }
    public boolean isRead() { return read; }
}
