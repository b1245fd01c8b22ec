/*
 * Holds one accessory alarm entry as mutable get/set pairs. The alarmId and messageId identify it,
 * deviceId, deviceName and channelId say where it happened, alarmType says what kind, alarmTime
 * says when, and thumbUrl points at its picture.
 */
package com.mm.android.mobilecommon.entity.alarm;

import java.io.Serializable;

/** An accessory alarm as the gateway lists it. */
public class AlarmEntry implements Serializable {
    private String alarmId;
    /**
     * A String here, while UniAlarmMessageInfo keys its messages by a long id, so matching the two
     * needs a conversion.
     */
    private String messageId;
    private String deviceId;
    private String deviceName;
    private String channelId;
    private String alarmType;
    /**
     * Held as a long; the class fixes no unit or time zone.
     */
    private long alarmTime;
    private String thumbUrl;

    public String getAlarmId() { return alarmId; }
    public void setAlarmId(String alarmId) { this.alarmId = alarmId; }
    public String getMessageId() { return messageId; }
    public void setMessageId(String messageId) { this.messageId = messageId; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public String getDeviceName() { return deviceName; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
    public String getChannelId() { return channelId; }
    public void setChannelId(String channelId) { this.channelId = channelId; }
    public String getAlarmType() { return alarmType; }
    public void setAlarmType(String alarmType) { this.alarmType = alarmType; }
    public long getAlarmTime() { return alarmTime; }
    public void setAlarmTime(long alarmTime) { this.alarmTime = alarmTime; }
    public String getThumbUrl() { return thumbUrl; }
    public void setThumbUrl(String thumbUrl) { this.thumbUrl = thumbUrl; }
}
