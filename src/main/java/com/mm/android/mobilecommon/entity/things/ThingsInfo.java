package com.mm.android.mobilecommon.entity.things;

import java.io.Serializable;

/** Values read from a device's cloud-kept properties. */
public class ThingsInfo implements Serializable {
    private int detectionStall;
    private int value;

    public int getDetectionStall() { return detectionStall; }
    public void setDetectionStall(int detectionStall) { this.detectionStall = detectionStall; }
    public int getValue() { return value; }
    public void setValue(int value) { this.value = value; }
}
