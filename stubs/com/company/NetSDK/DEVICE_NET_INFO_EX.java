package com.company.NetSDK;

import java.io.Serializable;

/**
 * Stand-in for the device SDK's (NetSDK) LAN search result. Text fields are zero-padded byte
 * arrays; byInitStatus is 1 for a device without a password yet, 2 for an initialised one.
 */
public class DEVICE_NET_INFO_EX implements Serializable {
    public int iIPVersion;
    public byte[] szIP = new byte[64];
    public byte[] szMac = new byte[40];
    public byte[] szSerialNo = new byte[48];
    public byte byInitStatus;
    public byte byPwdResetWay;
}
