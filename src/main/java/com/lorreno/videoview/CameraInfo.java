package com.lorreno.videoview;

import com.lorreno.lcsdk.LCSDK_StatusCode;

/**
 * A camera channel to play live, from its storage by time or file, or from the cloud: device,
 * channel, account, stream mode and key; times in ms; record id, file, HLS type for records.
 */
public class CameraInfo implements PlayerSetting {
    public String deviceId;
    public int channelId;
    public String userName;
    public String password;
    public LCSDK_StatusCode.STREAMMODE streamMode = LCSDK_StatusCode.STREAMMODE.STREAM_MAIN;
    public boolean encrypt;
    public String psk = "";
    public long startTime;
    public long endTime;
    public String fileName;
    public long recordId;
    public int hlsType;
    public int offset;
    public int timeout = 10;
}
