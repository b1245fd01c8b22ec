package com.company.NetSDK;

import java.io.Serializable;

/** Stand-in for the device SDK's (NetSDK) video input options config ("VideoInOptions"): flip and rotation. */
public class CFG_VIDEO_IN_OPTIONS implements Serializable {
    public boolean bFlip;
    public byte byRotate90;
}
