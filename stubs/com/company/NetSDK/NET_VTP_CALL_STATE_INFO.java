package com.company.NetSDK;

/** Stand-in for the device SDK's (NetSDK) door-station call state. */
public class NET_VTP_CALL_STATE_INFO {
    public int emCallState;
}
