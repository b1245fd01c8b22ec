/*
 * Describes one cloud device of the account: identity through uuid, snCode and name, its model,
 * online state, speech state, sharing and encryption values, region, and the day and night weather
 * texts with temperature. Abilities are held as a list of the Abilitys enum and tested through
 * hasAbility rather than as separate flags.
 */
package com.mm.android.mobilecommon.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A device of the account as the cloud describes it, with its state, abilities and weather. */
public class UniDeviceInfo implements Serializable {
    /** Device models; the type string is the constant's name. */
    public enum DeviceType {
        WD1, WM1, WP2, WP3, WE1, WL1, WS1, WR1, LOCK, DB10, CE_TC5S,
        MAGNETOMER, MOBILESENSOR, DEFENCE, CURTAINSENSOR, URGENCYBUTTON, SMARLOCK, WATERDETECTOR, SMOKEDETECTOR;

        public String getDeviceTypeStr() {
            return name();
        }
    }

    public enum DeviceState { Online, Offline }

    public enum SpeechState { Unknown, Open, Close }

    public enum Abilitys { PTZ, CloudStorage, PlaybackByFilename, SirenLight }

    private String uuid;
    private String snCode;
    private String name;
    private DeviceType type;
    private DeviceState state;
    /**
     * Starts as Unknown rather than null, so getSpeechState returns a value even before a setter
     * runs; setSpeechState can still put null in.
     */
    private SpeechState speechState = SpeechState.Unknown;
    /**
     * Starts as an empty list and has no setter; getAbilitys hands out this same list, so adding
     * to it, e.g. getAbilitys().add(Abilitys.PTZ), makes hasAbility(PTZ) return true.
     */
    private List<Abilitys> abilitys = new ArrayList<Abilitys>();
    private boolean shareFrom;
    private int shareState;
    /**
     * Read through getEncryptState and has no setter, so it stays false unless set by means other
     * than this class's methods.
     */
    private boolean encryptState;
    private int encryptMode;
    private String region;
    private String dayWeather;
    private String nightWeather;
    private String temperature;

    /**
     * Returns false for a null list and for an ability not listed; contains matches enum constants
     * by equals, so duplicates in the list change nothing.
     */
    public boolean hasAbility(Abilitys ability) {
        return abilitys != null && abilitys.contains(ability);
    }

    public List<Abilitys> getAbilitys() { return abilitys; }
    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public String getSnCode() { return snCode; }
    public void setSnCode(String snCode) { this.snCode = snCode; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public DeviceType getType() { return type; }
    public void setType(DeviceType type) { this.type = type; }
    public DeviceState getState() { return state; }
    public void setState(DeviceState state) { this.state = state; }
    public SpeechState getSpeechState() { return speechState; }
    public void setSpeechState(SpeechState speechState) { this.speechState = speechState; }
    public boolean isShareFrom() { return shareFrom; }
    public void setShareFrom(boolean shareFrom) { this.shareFrom = shareFrom; }
    public int getShareState() { return shareState; }
    public void setShareState(int shareState) { this.shareState = shareState; }
    public boolean getEncryptState() { return encryptState; }
    public int getEncryptMode() { return encryptMode; }
    public void setEncryptMode(int encryptMode) { this.encryptMode = encryptMode; }
    public String getRegion() { return region; }
    public void setRegion(String region) { this.region = region; }
    public String getDayWeather() { return dayWeather; }
    public void setDayWeather(String dayWeather) { this.dayWeather = dayWeather; }
    public String getNightWeather() { return nightWeather; }
    public void setNightWeather(String nightWeather) { this.nightWeather = nightWeather; }
    public String getTemperature() { return temperature; }
    public void setTemperature(String temperature) { this.temperature = temperature; }
}
