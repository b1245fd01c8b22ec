package com.mm.android.mobilecommon.utils;

/** Cleans typed device passwords. */
public class PasswordFormatter {
    /** Keeps printable ASCII characters other than the space. */
    public static String formatPassword(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c > ' ' && c < 127) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Keeps ASCII letters and digits only. */
    public static String filterPassword(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
