/*
 * Models one recording of a channel, naming where it is stored through RecordType and what
 * triggered it through RecordEventType. Most fields are plain get/set pairs. The fileName,
 * devPlatform, username, password, streamType and int recordEventType fields have getters only, so
 * they change only by means other than this class's methods.
 */
package com.mm.android.mobilecommon.entity;

import java.io.Serializable;

/** One recording (device SD card, public or private cloud) of a channel, as record queries list it. */
public class RecordInfo implements Serializable {
    /** Where the recording lives. */
    public enum RecordType { DeviceLocal, PublicCloud, PrivateCloud }

    /** What made the recording; the description is the value the record queries take. */
    public enum RecordEventType {
        /**
         * CloudHeaderDetect and DeviceHeaderDetect share the description "headerDetect", so a
         * reverse lookup by description alone cannot tell cloud from device and must also know
         * which side the record came from.
         */
        All("all"), CloudAlarmMsg("alarm"), CloudVideoMsg("video"), CloudHeaderDetect("headerDetect"),
        DeviceAll("deviceAll"), DeviceDetect("motionDetect"), DeviceHeaderDetect("headerDetect"),
        DeviceEvent("event"), DeviceHuman("human");

        private final String description;

        RecordEventType(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * Numeric record id, separate from the string uuid below; the two are set independently.
     */
    private long id;
    private String uuid;
    private String deviceSnCode;
    private String channelIndex;
    private RecordType type;
    private RecordEventType eventType;
    /**
     * Start and end are stored as given, with no check that startTime is at or before endTime; end
     * minus start gives the length in whatever unit both share.
     */
    private long startTime;
    private long endTime;
    private long size;
    private String fileName;
    private String region;
    private String cloudUrl;
    private String backgroudThumbUrl;
    private int encryptMode;
    // A private deployment's platform login for the record; the public cloud sends none.
    private int devPlatform;
    /**
     * Getter only, like devPlatform; nothing in the class sets username or password, so they stay
     * null unless filled from outside its methods.
     */
    private String username;
    private String password;
    private int streamType;
    /**
     * An int form of the event kind held beside the enum eventType; the two are set independently
     * and the class does not keep them in step.
     */
    private int recordEventType;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public String getDeviceSnCode() { return deviceSnCode; }
    public void setDeviceSnCode(String deviceSnCode) { this.deviceSnCode = deviceSnCode; }
    public String getChannelIndex() { return channelIndex; }
    public void setChannelIndex(String channelIndex) { this.channelIndex = channelIndex; }
    public RecordType getType() { return type; }
    public void setType(RecordType type) { this.type = type; }
    public RecordEventType getEventType() { return eventType; }
    public void setEventType(RecordEventType eventType) { this.eventType = eventType; }
    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public String getFileName() { return fileName; }
    public String getRegion() { return region; }
    public void setRegion(String region) { this.region = region; }
    public String getCloudUrl() { return cloudUrl; }
    public void setCloudUrl(String cloudUrl) { this.cloudUrl = cloudUrl; }
    public String getBackgroudThumbUrl() { return backgroudThumbUrl; }
    public void setBackgroudThumbUrl(String backgroudThumbUrl) { this.backgroudThumbUrl = backgroudThumbUrl; }
    public int getDevPlatform() { return devPlatform; }
    public String getUsername() { return username; }
    public String getPassword() { return password; }
    public int getStreamType() { return streamType; }
    public int getRecordEventType() { return recordEventType; }
    public int getEncryptMode() { return encryptMode; }
    public void setEncryptMode(int encryptMode) { this.encryptMode = encryptMode; }
}
