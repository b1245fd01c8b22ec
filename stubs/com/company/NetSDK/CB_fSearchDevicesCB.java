package com.company.NetSDK;

/** Stand-in for the device SDK's (NetSDK) LAN search callback: one call per device found. */
public interface CB_fSearchDevicesCB {
    void invoke(DEVICE_NET_INFO_EX device);
}
