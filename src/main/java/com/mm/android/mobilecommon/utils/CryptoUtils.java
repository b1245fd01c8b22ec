/*
 * Encrypts short texts with AES-128 in CBC mode with PKCS5 padding. The key is derived from a key
 * string through SHA-256. encrypt puts a random 16-byte IV in front of the cipher text and
 * Base64-encodes the result. decrypt splits that IV off again. Both return an empty string on
 * failure instead of throwing.
 */
package com.mm.android.mobilecommon.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES-128/CBC encryption of short texts; the key comes from the SHA-256 of a key string, the IV is prefixed. */
public class CryptoUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * A null key is hashed as the empty string. The first 16 of the 32 SHA-256 bytes become the
     * AES-128 key, so the same key string always gives the same key.
     */
    private static SecretKeySpec keyOf(String key) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((key == null ? "" : key).getBytes(UTF8));
        byte[] aes = new byte[16];
        System.arraycopy(hash, 0, aes, 0, 16);
        return new SecretKeySpec(aes, "AES");
    }

    /** Base64 of IV followed by cipher text; "" when text is null or encryption fails. */
    public static String encrypt(String text, String key) {
        if (text == null) {
            return "";
        }
        try {
            byte[] iv = new byte[16];
            // A fresh random IV on each call makes the same text encrypt differently each time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keyOf(key), new IvParameterSpec(iv));
            byte[] enc = cipher.doFinal(text.getBytes(UTF8));
            // Layout is IV first, then cipher text. Example: a 5-byte text pads to 16 bytes, so 16
            // + 16 = 32 bytes, which become 44 Base64 characters.
            byte[] out = new byte[iv.length + enc.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(enc, 0, out, iv.length, enc.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtils.e("CryptoUtils", "encrypt failed: " + e);
            return "";
        }
    }

    /** Reverses {@link #encrypt}; "" when the text is not valid for this key. */
    public static String decrypt(String text, String key) {
        if (text == null || text.length() == 0) {
            return "";
        }
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            // Input must be longer than the 16-byte IV, or there is no cipher text to decrypt.
            if (in.length <= 16) {
                return "";
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keyOf(key), new IvParameterSpec(in, 0, 16));
            // A wrong key or altered input normally fails the padding check, which ends in the
            // catch and returns "".
            return new String(cipher.doFinal(in, 16, in.length - 16), UTF8);
        } catch (Exception e) {
            LogUtils.e("CryptoUtils", "decrypt failed: " + e);
            return "";
        }
    }
}
