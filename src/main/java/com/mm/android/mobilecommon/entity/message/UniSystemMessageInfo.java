package com.mm.android.mobilecommon.entity.message;

import java.io.Serializable;

/** A system message from the cloud. */
public class UniSystemMessageInfo implements Serializable {
    private long id;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
}
