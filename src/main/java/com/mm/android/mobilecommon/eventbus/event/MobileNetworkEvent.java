package com.mm.android.mobilecommon.eventbus.event;

/**
 * Posted when the connection changes. The static flags say whether the next play, record
 * download or download-list start on mobile data should still ask first; they are set again
 * once Wi-Fi is back ({@link com.mm.android.mobilecommon.utils.NetworkUtils#updateWifiState}).
 */
public class MobileNetworkEvent {
    public static volatile boolean needMobileTip = true;
    public static volatile boolean needDownloadTip = true;
    public static volatile boolean needMobileNetworkTip = true;

    public final boolean isConnected;
    /** "WIFI" or "MOBILE" as in NetworkInfo.getTypeName(). */
    public final String netType;
    /** Wi-Fi name or operator name. */
    public final String netName;

    public MobileNetworkEvent(boolean isConnected, String netType, String netName) {
        this.isConnected = isConnected;
        this.netType = netType;
        this.netName = netName;
    }
}
