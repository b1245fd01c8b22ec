package com.mm.android.mobilecommon.entity.message;

import java.io.Serializable;

/** A system message from the cloud. */
public class UniSystemMessageInfo implements Serializable {
    private long id;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    private String title;
    private String content;
    private long time;
    private boolean read;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public boolean isRead() { return read; }
    public void setRead(boolean read) { this.read = read; }
}
