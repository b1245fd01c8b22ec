package com.company.NetSDK;

/** Stand-in for the device SDK's (NetSDK) output of INetSDK.InitDevAccountByIP. */
public class NET_OUT_INIT_DEVICE_ACCOUNT {
}
