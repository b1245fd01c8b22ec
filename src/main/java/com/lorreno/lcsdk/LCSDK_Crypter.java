package com.lorreno.lcsdk;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Derives a device's stream key from its ticket: the MD5 of the ticket in lower-case hex. */
public class LCSDK_Crypter {
    /** Writes the key into buf (at most length[0] bytes) and its byte count into length[0]. */
    public static void computeSecretKey(String ticket, byte[] buf, int[] length) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(ticket.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            byte[] key = sb.toString().getBytes("US-ASCII");
            int n = Math.min(Math.min(key.length, buf.length), length[0]);
            System.arraycopy(key, 0, buf, 0, n);
            length[0] = n;
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
