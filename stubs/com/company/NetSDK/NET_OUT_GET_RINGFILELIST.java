package com.company.NetSDK;

import java.io.Serializable;

/** Stand-in for the device SDK's (NetSDK) doorbell ring files; the first nRingFileNum names count. */
public class NET_OUT_GET_RINGFILELIST implements Serializable {
    public int nRingFileNum;
    public byte[][] szRingFileList = new byte[0][];
}
