package com.company.NetSDK;

import java.io.Serializable;

/** Stand-in for the device SDK's (NetSDK) record file of a device's storage card. */
public class NET_RECORDFILE_INFO implements Serializable {
    public int ch;
    public int nRecordFileType;
    public NET_TIME starttime = new NET_TIME();
    public NET_TIME endtime = new NET_TIME();
}
