/*
 * Holds a snapshot of one sound camera's white-light and siren state, with every field a plain
 * get/set pair.
 */
package com.mm.android.mobilecommon.entity;

import java.io.Serializable;

/** Siren/white-light state of a sound camera: light on, siren countdown and the client time it was read. */
public class SoundCameraStatusInfo implements Serializable {
    private String deviceId;
    private boolean whiteLightOn;
    /**
     * Stored as given; the class does not itself count down or compare it with clientLocalTime.
     */
    private int countDownTime;
    private long clientLocalTime;

    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public boolean isWhiteLightOn() { return whiteLightOn; }
    public void setWhiteLightOn(boolean whiteLightOn) { this.whiteLightOn = whiteLightOn; }
    public int getCountDownTime() { return countDownTime; }
    public void setCountDownTime(int countDownTime) { this.countDownTime = countDownTime; }
    public long getClientLocalTime() { return clientLocalTime; }
    public void setClientLocalTime(long clientLocalTime) { this.clientLocalTime = clientLocalTime; }
}
