package com.mm.android.common.utils;

import com.mm.android.common.util.ConvertUtils;

/** Overlap of two periods of a day ("HH:mm") and array look-up. */
public final class CommonUtils {
    private CommonUtils() {
    }

    /** True when the periods begin1-end1 and begin2-end2 share more than an instant. */
    public static boolean isOverlap(String begin1, String end1, String begin2, String end2) {
        return TimeUtils.isTimeOverlap(begin1, end1, begin2, end2);
    }

    /** Index of the first element equal to {@code value}, or -1. */
    public static int indexOf(Object[] array, Object value) {
        return ConvertUtils.indexOf(array, value);
    }
}
