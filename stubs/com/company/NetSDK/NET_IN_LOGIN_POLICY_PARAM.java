package com.company.NetSDK;

/** Stand-in for the device SDK's (NetSDK) input of INetSDK.LoginWithPolicy. */
public class NET_IN_LOGIN_POLICY_PARAM {
    public String szDeviceIp;
    public int nDevicePort;
    public String szUserName;
    public String szPassword;
    public int emSpecCap;
    public int nLoginPolicyFlag;
    public int nPlayPolicyFlag;
}
