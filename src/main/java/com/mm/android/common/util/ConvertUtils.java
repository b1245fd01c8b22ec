package com.mm.android.common.util;

import java.util.Locale;

/** Times of day as milliseconds after midnight, and array look-up. */
public final class ConvertUtils {
    private ConvertUtils() {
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

    /** Index of the first element equal to {@code value}, or -1. */
    public static int indexOf(Object[] array, Object value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == null ? value == null : array[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }
}
