package com.mm.easy4ip.dhcommonlib.util;

/** Tells device models apart by their serial (model) text. */
public class DeviceSerialUtils {

    /** True for the DB11 doorbell models ("DB11", "DB11-xx" ...), in any case. */
    public static boolean isDb11(String serial) {
        return serial != null && serial.toUpperCase().startsWith("DB11");
    }
}
