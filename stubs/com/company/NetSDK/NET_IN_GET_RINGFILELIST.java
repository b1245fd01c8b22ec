package com.company.NetSDK;

/** Stand-in for the device SDK's (NetSDK) input of the doorbell ring file query. */
public class NET_IN_GET_RINGFILELIST {
}
