package com.company.NetSDK;

import java.io.Serializable;

/** Stand-in for the device SDK's (NetSDK) storage state of a device (sizes in MB), handed between screens. */
public class NET_DEV_DISKSTATE implements Serializable {
    public long dwVolume;
    public long dwFreeSpace;
}
