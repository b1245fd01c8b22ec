/*
 * Serializable bean that DeviceManager stores in the device table under its SN with an empty
 * second key. Reads and saves take the whole bean: updateEncryptInfo loads the device, sets two
 * fields and writes the full bean back. No serialVersionUID is declared, so the JVM derives one
 * from the class shape. Adding or removing a field changes that value, rows written before then
 * fail to read, and query throws IllegalStateException.
 */
package com.mm.android.logic.db;

import java.io.Serializable;

/** A device of the signed-in account as stored in the account's database (row keyed by SN). */
public class Device implements Serializable {
    /**
     * No setter, and query fills ids from rowid only for Channel beans, so this keeps whatever the
     * serialized bean held, 0 for a new Device.
     */
    private long id;
    /**
     * The row key: put stores a null SN as "", yet getDeviceBySN(null) returns null without
     * querying, so such a device is reached only through getAll; changing SN and saving adds a
     * second row.
     */
    private String SN;
    private String deviceName;
    private int deviceType;
    private String userName;
    /**
     * Kept with the other fields inside the serialized bean in the account's database file.
     */
    private String passWord;
    private String cloudFreePwd;
    /**
     * Changed together with encryptMode by DeviceManager.updateEncryptInfo, which does nothing
     * when no device with that SN is stored.
     */
    private String deviceEncryptPwd;
    private int encryptMode;
    private String port;
    private int rtspPort;
    /**
     * Held as set; nothing in this class ties it to the channel rows that ChannelManager keeps for
     * the same SN.
     */
    private int channelCount;
    private int previewType;
    private int playbackType;
    private int devPlatform;
    private String isOnline;
    private int isShared;
    private String abilityString;
    private String capacity;
    /**
     * Getter only, so it stays at the value the stored bean carried, 0 for a new Device.
     */
    private int alarmLocalCount;
    private String alarmSunscription;
    private int areaIndex;
    private String beginSunTime;
    private String endSumTime;
    private int timeZone;
    private int devCoverMode;
    private String devCoverPath;
    private int isCoverNeedDown;

    public long getId() { return id; }
    public String getSN() { return SN; }
    public void setSN(String SN) { this.SN = SN; }
    public String getDeviceName() { return deviceName; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
    public int getDeviceType() { return deviceType; }
    public void setDeviceType(int deviceType) { this.deviceType = deviceType; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getPassWord() { return passWord; }
    public void setPassWord(String passWord) { this.passWord = passWord; }
    public String getCloudFreePwd() { return cloudFreePwd; }
    public void setCloudFreePwd(String cloudFreePwd) { this.cloudFreePwd = cloudFreePwd; }
    public String getDeviceEncryptPwd() { return deviceEncryptPwd; }
    public void setDeviceEncryptPwd(String deviceEncryptPwd) { this.deviceEncryptPwd = deviceEncryptPwd; }
    public int getEncryptMode() { return encryptMode; }
    public void setEncryptMode(int encryptMode) { this.encryptMode = encryptMode; }
    public String getPort() { return port; }
    public void setPort(String port) { this.port = port; }
    public int getRtspPort() { return rtspPort; }
    public int getChannelCount() { return channelCount; }
    public void setChannelCount(int channelCount) { this.channelCount = channelCount; }
    public int getPreviewType() { return previewType; }
    public void setPreviewType(int previewType) { this.previewType = previewType; }
    public void setPlaybackType(int playbackType) { this.playbackType = playbackType; }
    public int getDevPlatform() { return devPlatform; }
    public void setDevPlatform(int devPlatform) { this.devPlatform = devPlatform; }
    public String getIsOnline() { return isOnline; }
    public void setIsOnline(String isOnline) { this.isOnline = isOnline; }
    public int getIsShared() { return isShared; }
    public void setIsShared(int isShared) { this.isShared = isShared; }
    public String getAbilityString() { return abilityString; }
    public void setAbilityString(String abilityString) { this.abilityString = abilityString; }
    public String getCapacity() { return capacity; }
    public void setCapacity(String capacity) { this.capacity = capacity; }
    public int getAlarmLocalCount() { return alarmLocalCount; }
    public void setAlarmSunscription(String alarmSunscription) { this.alarmSunscription = alarmSunscription; }
    public int getAreaIndex() { return areaIndex; }
    public void setAreaIndex(int areaIndex) { this.areaIndex = areaIndex; }
    public String getBeginSunTime() { return beginSunTime; }
    public void setBeginSunTime(String beginSunTime) { this.beginSunTime = beginSunTime; }
    public String getEndSumTime() { return endSumTime; }
    public void setEndSumTime(String endSumTime) { this.endSumTime = endSumTime; }
    public int getTimeZone() { return timeZone; }
    public void setTimeZone(int timeZone) { this.timeZone = timeZone; }
    public int getDevCoverMode() { return devCoverMode; }
    public void setDevCoverMode(int devCoverMode) { this.devCoverMode = devCoverMode; }
    public String getDevCoverPath() { return devCoverPath; }
    public void setDevCoverPath(String devCoverPath) { this.devCoverPath = devCoverPath; }
    public int getIsCoverNeedDown() { return isCoverNeedDown; }
    public void setIsCoverNeedDown(int isCoverNeedDown) { this.isCoverNeedDown = isCoverNeedDown; }
}
