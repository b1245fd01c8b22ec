package com.company.NetSDK;

import java.io.Serializable;

/** Stand-in for the device SDK's (NetSDK) doorbell sound config ("DoorBellSound"). */
public class CFG_DOOR_BELLSOUND_INFO implements Serializable {
    public boolean bEnable;
    public int nRingVolume;
    public byte[] szRingFile = new byte[128];
}
