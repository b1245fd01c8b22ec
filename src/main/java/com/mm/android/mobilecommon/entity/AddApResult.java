package com.mm.android.mobilecommon.entity;

import java.io.Serializable;

/** Result of pairing an accessory (AP) with a gateway. */
public class AddApResult implements Serializable {
    private String apName;

    public String getApName() { return apName; }
    public void setApName(String apName) { this.apName = apName; }
}
