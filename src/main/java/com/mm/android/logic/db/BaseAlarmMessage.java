package com.mm.android.logic.db;

import java.io.Serializable;

/** An alarm message of a device (or of an accessory): ids, device, time "yyyy-MM-dd HH:mm:ss", type and read flag (checked 1). */
public abstract class BaseAlarmMessage implements Serializable {
    private String alarmId;
    private String alarmMessageId;
    private String alarmDeviceId;
    private String alarmDeviceName;
    private String alarmTime;
    private int alarmType;
    private String alarmTypeStr;
    private int checked;

    /** The simple name of the message's class, telling accessory and camera messages apart. */
    public String getMessageType() { return getClass().getSimpleName(); }
    public String getAlarmId() { return alarmId; }
    public void setAlarmId(String alarmId) { this.alarmId = alarmId; }
    public String getAlarmMessageId() { return alarmMessageId; }
    public void setAlarmMessageId(String alarmMessageId) { this.alarmMessageId = alarmMessageId; }
    public String getAlarmDeviceId() { return alarmDeviceId; }
    public void setAlarmDeviceId(String alarmDeviceId) { this.alarmDeviceId = alarmDeviceId; }
    public String getAlarmDeviceName() { return alarmDeviceName; }
    public void setAlarmDeviceName(String alarmDeviceName) { this.alarmDeviceName = alarmDeviceName; }
    public String getAlarmTime() { return alarmTime; }
    public void setAlarmTime(String alarmTime) { this.alarmTime = alarmTime; }
    public int getAlarmType() { return alarmType; }
    public void setAlarmType(int alarmType) { this.alarmType = alarmType; }
    public String getAlarmTypeStr() { return alarmTypeStr; }
    public void setAlarmTypeStr(String alarmTypeStr) { this.alarmTypeStr = alarmTypeStr; }
    public int getChecked() { return checked; }
    public void setChecked(int checked) { this.checked = checked; }
}
