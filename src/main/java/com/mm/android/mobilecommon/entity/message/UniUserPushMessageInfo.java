/*
 * Holds one push message for the user: id, title, content, time and read flag. It is Serializable,
 * so it can travel whole in an Intent or Bundle extra. Only the id has a setter.
 */
package com.mm.android.mobilecommon.entity.message;

import java.io.Serializable;

/** A message pushed to the user by the cloud. */
public class UniUserPushMessageInfo implements Serializable {
    private long id;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    private String title;
    private String content;
    private long time;
    private boolean read;

    public String getTitle() { return title; }
    public String getContent() { return content; }
    public long getTime() { return time; }
    public boolean isRead() { return read; }
}
