package com.company.NetSDK;

/** Stand-in for the device SDK's user entry (name and password, zero-terminated bytes). */
public class USER_INFO_NEW {
    public byte[] name = new byte[128];
    public byte[] passWord = new byte[128];
}
