package com.mm.android.common.util;

/**
 * Converts a plan time of day from the app's "HH:mm" (or "HH:mm:ss") to the devices' "THHmmss".
 * A time already in that form, or one that does not parse, is returned unchanged.
 */
public final class TimeUtil {
    private TimeUtil() {
    }

    public static String convertTime(String time) {
        if (time == null || time.startsWith("T")) {
            return time;
        }
        String t = time.trim().replace(":", "");
        if (t.matches("\\d{4}")) {
            return "T" + t + "00";
        }
        return t.matches("\\d{6}") ? "T" + t : time;
    }
}
