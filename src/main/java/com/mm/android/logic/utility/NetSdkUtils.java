package com.mm.android.logic.utility;

/** Small text helpers for the settings screens. */
public class NetSdkUtils {

    /** The parts joined with nothing between them. */
    public static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }
}
