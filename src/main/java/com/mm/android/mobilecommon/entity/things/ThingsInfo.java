package com.mm.android.mobilecommon.entity.things;

import java.io.Serializable;

/** Values read from a device's cloud-kept properties. */
public class ThingsInfo implements Serializable {
    private int detectionStall;

    public int getDetectionStall() { return detectionStall; }
    public void setDetectionStall(int detectionStall) { this.detectionStall = detectionStall; }
}
