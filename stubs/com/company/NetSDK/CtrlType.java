package com.company.NetSDK;

/** Stand-in for the device SDK's control types of INetSDK.ControlDevice. */
public class CtrlType {
    public static final int SDK_CTRL_REBOOT = 0;
    public static final int SDK_CTRL_DISK = 3;
}
