package com.mm.android.common.utils;

/** Cleans names typed by the user: removes characters that device and channel names may not hold. */
public final class StringHelper {
    private static final String SPECIAL = "\\/:*?\"<>|'%&;#$^~`=+{}[]";

    private StringHelper() {
    }

    /** The text without the special characters and without control characters and emoji. */
    public static String filterSpecialChars(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (SPECIAL.indexOf(c) < 0 && !Character.isISOControl(c) && !Character.isSurrogate(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
