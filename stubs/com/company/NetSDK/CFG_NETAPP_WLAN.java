package com.company.NetSDK;

import java.io.Serializable;

/** Stand-in for the device SDK's (NetSDK) Wi-Fi config ("WLan"): per interface the switch, network and keys. */
public class CFG_NETAPP_WLAN implements Serializable {
    public CFG_WLAN_INFO[] stuWlanInfo = {new CFG_WLAN_INFO()};

    /** One Wi-Fi interface; text fields are zero-padded byte arrays. */
    public static class CFG_WLAN_INFO implements Serializable {
        public boolean bEnable;
        public byte[] szSSID = new byte[36];
        public byte[][] szKeys = new byte[4][128];
    }
}
