package com.mm.android.logic.utility;

import com.mm.android.common.utils.StringUtils;

/** Small text helpers for the settings screens. */
public class NetSdkUtils {

    /** The parts joined with nothing between them. */
    public static String concat(String... parts) {
        return StringUtils.concat(parts);
    }

    /** The parts joined with a space, e.g. "Motion 1". */
    public static String join(String[] parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(sb.length() > 0 ? " " : "").append(part);
        }
        return sb.toString();
    }

    /** The text of a zero-padded byte array from the device SDK, up to its first zero byte. */
    public static String bytesToString(byte[] bytes) {
        int n = 0;
        while (n < bytes.length && bytes[n] != 0) {
            n++;
        }
        return new String(bytes, 0, n).trim();
    }

    /** The byte's eight bits, highest first, so the last entry is bit 0. */
    public static byte[] byteToBits(byte b) {
        byte[] bits = new byte[8];
        for (int i = 0; i < 8; i++) {
            bits[7 - i] = (byte) ((b >> i) & 1);
        }
        return bits;
    }
}
