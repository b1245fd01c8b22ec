package com.mm.android.common.utils;

import java.util.Locale;

/** Times of day ("HH:mm") as milliseconds after midnight, and overlap of two periods. */
public final class TimeUtils {
    private TimeUtils() {
    }

    /** Milliseconds after midnight of "HH:mm", "HH:mm:ss", "HHmm" or "HHmmss"; 0 for anything else. */
    public static long parseTime(String time) {
        if (time == null) {
            return 0;
        }
        String t = time.trim().replace(":", "");
        if (!t.matches("\\d{4}(\\d{2})?")) {
            return 0;
        }
        long h = Long.parseLong(t.substring(0, 2));
        long m = Long.parseLong(t.substring(2, 4));
        long s = t.length() == 6 ? Long.parseLong(t.substring(4, 6)) : 0;
        return ((h * 60 + m) * 60 + s) * 1000;
    }

    /** "HH:mm" of milliseconds after midnight. */
    public static String formatTime(long millis) {
        long minutes = millis / 60000;
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /** True when the periods begin1-end1 and begin2-end2 (times of day) share more than an instant. */
    public static boolean isTimeOverlap(String begin1, String end1, String begin2, String end2) {
        return parseTime(begin1) < parseTime(end2) && parseTime(begin2) < parseTime(end1);
    }
}
