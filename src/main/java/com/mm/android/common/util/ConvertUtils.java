package com.mm.android.common.util;

/** Array look-up. */
public final class ConvertUtils {
    private ConvertUtils() {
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
