package com.lorreno.videoview;

import com.lorreno.lcsdk.utils.Utils;

/** Talk keys of the video view: which key encrypts a channel's talk stream. */
public class TalkUtils {
    /** A device that is its own channel (serial and device id are one) talks with its serial as key. */
    public static boolean isSpecial(String serial, String deviceId) {
        return serial != null && serial.equals(deviceId);
    }

    /** The key derived from the device's serial. */
    public static String getTalkKey(String serial) {
        return Utils.computeSecretKey(serial);
    }

    /** The key of a secure device: derived from the serial read backwards. */
    public static String getTalkKeyEx(String serial) {
        return serial == null ? null : Utils.computeSecretKey(new StringBuilder(serial).reverse().toString());
    }
}
