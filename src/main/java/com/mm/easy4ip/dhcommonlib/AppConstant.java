package com.mm.easy4ip.dhcommonlib;

/** Device type codes (Device.getDeviceType()) that the settings and the device login single out. */
public class AppConstant {
    /** Devices logged in through INetSDK.LoginWithPolicy. */
    public static final int POLICY_LOGIN_DEVICE_TYPE = 3;
    public static final int DEVICE_TYPE_DOORBELL = 5;
    public static final int VIDEO_DOOR_TYPE = 6;
    public static final int DEVICE_TYPE_NO_FLIP = 7;
    public static final int DEVICE_TYPE_ROTATE_SUPPORT = 8;
    public static final int DEVICE_TYPE_CHANNEL_CONFIG = 9;
}
