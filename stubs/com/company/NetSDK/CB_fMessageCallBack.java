package com.company.NetSDK;

/** Stand-in for the device SDK's (NetSDK) message callback, registered with INetSDK.SetDVRMessCallBack. */
public interface CB_fMessageCallBack {
    boolean invoke(int command, long loginHandle, Object data, String deviceIp, int devicePort);
}
