package com.mm.android.playmodule.utils;

import android.graphics.Bitmap;
import android.view.View;

import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.mobilecommon.utils.PasswordUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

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
public class ImageDecryptLoader implements ImageLoadingListener, ImageLoadingProgressListener {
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

    /** The picture key of the device with this SN or name: its encoded encryption password, "" for none. */
    public static String getKey(String device) {
        for (Device d : DeviceManager.getInstance().getAll()) {
            if (d.getSN().equals(device) || (d.getDeviceName() != null && d.getDeviceName().equals(device))) {
                return encodePassword(d.getDeviceEncryptPwd());
            }
        }
        return "";
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    /** A picture that would not load with a key set is reported as a refused key. */
    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        if (callback != null && key != null && key.length() > 0) {
            callback.onError(ERROR_KEY);
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

    @Override
    public void onProgressUpdate(String imageUri, View view, int current, int total) {
    }
}
