/*
 * Serializable bean that ChannelManager stores under deviceSN and num written as a decimal string,
 * e.g. channel 2 under "2".
 */
package com.mm.android.logic.db;

import java.io.Serializable;
import java.util.List;

/** A channel of a stored device (row keyed by device SN and channel number). */
public class Channel implements Serializable {
    /**
     * Not part of the key: every read overwrites it with the row's rowid, which put keeps by
     * updating in place, so a value set here does not survive a save and reload.
     */
    private int id;
    private String deviceSN;
    private int num;
    private String name;
    private int onlineStatus;
    private int cloudState;
    private String abilityString;
    private int electric;
    /**
     * Must be a Serializable list such as ArrayList when saved, or put's writeObject fails and
     * throws IllegalStateException; may be null until set.
     */
    private List<String> alarmTypes;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getDeviceSN() { return deviceSN; }
    public void setDeviceSN(String deviceSN) { this.deviceSN = deviceSN; }
    public int getNum() { return num; }
    public void setNum(int num) { this.num = num; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getOnlineStatus() { return onlineStatus; }
    public void setOnlineStatus(int onlineStatus) { this.onlineStatus = onlineStatus; }
    public int getCloudState() { return cloudState; }
    public void setCloudState(int cloudState) { this.cloudState = cloudState; }
    public String getAbilityString() { return abilityString; }
    public void setAbilityString(String abilityString) { this.abilityString = abilityString; }
    public int getElectric() { return electric; }
    public void setElectric(int electric) { this.electric = electric; }
    public List<String> getAlarmTypes() { return alarmTypes; }
    public void setAlarmTypes(List<String> alarmTypes) { this.alarmTypes = alarmTypes; }
}
