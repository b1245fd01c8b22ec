package com.mm.android.mobilecommon.utils;

/** Input checks. */
public class ValidUtils {
    /** True for a text that is neither null, blank nor "null". */
    public static boolean isValid(String text) {
        return text != null && text.trim().length() > 0 && !"null".equalsIgnoreCase(text.trim());
    }
}
