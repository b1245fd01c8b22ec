package com.mm.android.mobilecommon.entity.message;

import java.io.Serializable;

/** A message pushed to the user by the cloud. */
public class UniUserPushMessageInfo implements Serializable {
    private long id;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
}
