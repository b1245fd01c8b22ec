/*
 * Hashes an account password with SHA-256 over its UTF-8 bytes and returns the 32-byte digest as
 * 64 lower-case hex characters; a null password returns an empty string instead.
 */
package com.mm.android.mobilecommon.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** One-way encoding of account passwords before they are sent: lower-case hex SHA-256. */
public class PasswordUtils {
    public static String encode(String password) {
        if (password == null) {
            return "";
        }
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(password.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(d.length * 2);
            for (byte b : d) {
                // Masking with 0xff turns a negative byte such as -1 into 255, so it prints as
                // "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
