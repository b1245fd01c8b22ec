/*
 * Serializable holder for one Wi-Fi network's values; each field has a matching getter and setter,
 * and nothing is derived, checked or defaulted, so an unset string stays null and an unset int
 * stays 0.
 */
package com.mm.android.logic.db;

import java.io.Serializable;

/** A Wi-Fi network a device sees or joins: SSID, quality, encryption and password. */
public class WlanInfo implements Serializable {
    private String wlanSSID;
    private int wlanQuality;
    /**
     * The three security fields are kept as separate raw int codes; this class neither relates nor
     * translates them.
     */
    private int wlanEncry;
    private int wlanAuthMode;
    private int wlanEncrAlgr;
    /**
     * The password is stored exactly as set.
     */
    private String wlanPassword;

    public String getWlanSSID() { return wlanSSID; }
    public void setWlanSSID(String wlanSSID) { this.wlanSSID = wlanSSID; }
    public int getWlanQuality() { return wlanQuality; }
    public void setWlanQuality(int wlanQuality) { this.wlanQuality = wlanQuality; }
    public int getWlanEncry() { return wlanEncry; }
    public void setWlanEncry(int wlanEncry) { this.wlanEncry = wlanEncry; }
    public int getWlanAuthMode() { return wlanAuthMode; }
    public void setWlanAuthMode(int wlanAuthMode) { this.wlanAuthMode = wlanAuthMode; }
    public int getWlanEncrAlgr() { return wlanEncrAlgr; }
    public void setWlanEncrAlgr(int wlanEncrAlgr) { this.wlanEncrAlgr = wlanEncrAlgr; }
    public String getWlanPassword() { return wlanPassword; }
    public void setWlanPassword(String wlanPassword) { this.wlanPassword = wlanPassword; }
}
