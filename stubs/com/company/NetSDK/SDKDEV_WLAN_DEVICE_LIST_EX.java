package com.company.NetSDK;

import java.io.Serializable;

/** Stand-in for the device SDK's (NetSDK) list of Wi-Fi networks a device sees; the first bWlanDevCount entries count. */
public class SDKDEV_WLAN_DEVICE_LIST_EX implements Serializable {
    public int bWlanDevCount;
    public SDKDEV_WLAN_DEVICE_EX[] lstWlanDev = new SDKDEV_WLAN_DEVICE_EX[0];

    /** One network seen by the device. */
    public static class SDKDEV_WLAN_DEVICE_EX implements Serializable {
        public byte[] szSSID = new byte[36];
        public int nRSSIQuality;
        public byte byAuthMode;
        public byte byEncrAlgr;
    }
}
