package com.mm.android.common.utils;

/** Overlap of two periods of a day ("HH:mm") and array look-up. */
public final class CommonUtils {
    private CommonUtils() {
    }

    /** True when the periods begin1-end1 and begin2-end2 share more than an instant. */
    public static boolean isOverlap(String begin1, String end1, String begin2, String end2) {
        return TimeUtils.parseTime(begin1) < TimeUtils.parseTime(end2)
                && TimeUtils.parseTime(begin2) < TimeUtils.parseTime(end1);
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
