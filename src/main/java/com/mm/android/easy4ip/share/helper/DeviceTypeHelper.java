package com.mm.android.easy4ip.share.helper;

/** Device type rules of the play screens. */
public class DeviceTypeHelper {
    /** Door stations (type D) keep no cloud records of their own, so their cloud list is never queried. */
    public static boolean isRestricted(int deviceType) {
        return deviceType == CommonHelper.DEVICE_TYPE_D;
    }
}
