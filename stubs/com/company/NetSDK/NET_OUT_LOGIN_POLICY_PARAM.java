package com.company.NetSDK;

/** Stand-in for the device SDK's (NetSDK) output of INetSDK.LoginWithPolicy. */
public class NET_OUT_LOGIN_POLICY_PARAM {
    public NET_DEVICEINFO_Ex stuDeviceInfo = new NET_DEVICEINFO_Ex();
    public int nError;
}
