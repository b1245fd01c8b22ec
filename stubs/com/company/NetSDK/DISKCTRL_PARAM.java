package com.company.NetSDK;

/** Stand-in for the device SDK's storage control parameter (disk number, 0 = format). */
public class DISKCTRL_PARAM {
    public int nDiskNo;
    public byte byCtrlType;
}
