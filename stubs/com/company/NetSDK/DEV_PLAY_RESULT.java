package com.company.NetSDK;

/** Stand-in for the device SDK's (NetSDK) play result, carried by message 12295. */
public class DEV_PLAY_RESULT {
    public long lPlayHandle;
    public int dwResultCode;
}
