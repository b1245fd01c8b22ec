/*
 * Joins the given strings in order with no separator; a null part adds "null".
 */
package com.mm.android.common.utils;

/** Joins strings. */
public final class StringUtils {
    private StringUtils() {
    }

    public static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            sb.append(p);
        }
        return sb.toString();
    }
}
