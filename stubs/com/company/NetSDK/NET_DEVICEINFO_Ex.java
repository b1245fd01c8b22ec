package com.company.NetSDK;

/** Stand-in for the device SDK's (NetSDK) device facts, filled by INetSDK.LoginEx2. */
public class NET_DEVICEINFO_Ex {
    public int nChanNum;
    public int nDiskNum;
    public int nDVRType;
    public int nAlarmInPortNum;
    public int nAlarmOutPortNum;
    public byte byLeftLogTimes;
    public byte byLimitLoginTime;
    public int nLockLeftTime;
}
