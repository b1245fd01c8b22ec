/*
 * Gathers one accessory's guard-plan settings, keyed by device id and accessory id, into a
 * serializable object that is filled through setters alone.
 */
package com.mm.android.mobilecommon.entity;

import java.io.Serializable;
import java.util.List;

/** An accessory's guard plan: defence-area type, entry delay and the time rules. */
public class ApGuardPlanInfo implements Serializable {
    private String deviceId;
    private String apId;
    private String defenceAreaType;
    private int enableDelay;
    /**
     * One TimeSlice per span; setRules stores the caller's list reference as given, so later
     * changes to that list show through here.
     */
    private List<TimeSlice> rules;

    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public void setApId(String apId) { this.apId = apId; }
    public void setDefenceAreaType(String defenceAreaType) { this.defenceAreaType = defenceAreaType; }
    public void setEnableDelay(int enableDelay) { this.enableDelay = enableDelay; }
    public void setRules(List<TimeSlice> rules) { this.rules = rules; }
}
