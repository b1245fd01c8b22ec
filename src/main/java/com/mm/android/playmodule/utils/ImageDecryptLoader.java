package com.mm.android.playmodule.utils;

import com.mm.android.mobilecommon.utils.PasswordUtils;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the cloud's encrypted pictures and thumbnails of one device: AES-128/CBC, the IV in
 * front of the data, the AES key from the SHA-256 of the encoded password and the device serial.
 * With no key the data passes unchanged; a refused key is reported to the callback.
 */
public class ImageDecryptLoader {
    public static final int ERROR_KEY = 11;

    public interface DecryptCallback {
        void onError(int errorCode);
    }

    private final String key;
    private final String deviceId;
    private final DecryptCallback callback;

    public ImageDecryptLoader(String key, String deviceId) {
        this(key, deviceId, null);
    }

    public ImageDecryptLoader(String key, String deviceId, DecryptCallback callback) {
        this.key = key;
        this.deviceId = deviceId;
        this.callback = callback;
    }

    /** The key a password decrypts with: the hex SHA-256 of the password; empty for none. */
    public static String encodePassword(String password) {
        return password == null || password.length() == 0 ? "" : PasswordUtils.encode(password);
    }

    /** The plain bytes of data, or null (reported to the callback) when the key does not open it. */
    public byte[] decrypt(byte[] data) {
        if (key == null || key.length() == 0 || data == null) {
            return data;
        }
        try {
            return cipher(Cipher.DECRYPT_MODE, Arrays.copyOfRange(data, 0, 16)).doFinal(data, 16, data.length - 16);
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(ERROR_KEY);
            }
            return null;
        }
    }

    private Cipher cipher(int mode, byte[] iv) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((key + (deviceId == null ? "" : deviceId)).getBytes("UTF-8"));
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"), new IvParameterSpec(iv));
        return c;
    }
}
