package com.mm.android.playmodule.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.mobilecommon.utils.PasswordUtils;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the cloud's encrypted pictures and thumbnails of one device: AES-128/CBC, the IV in
 * front of the data, the AES key from the SHA-256 of the encoded password and the device serial.
 * With no key, or data that is a plain JPEG/PNG, the data passes unchanged; the callback hears of
 * a refused key, or of success with the password the key was made from. Passed to
 * ImageLoader.displayImage (as listener or progress listener) right after it is made, it decrypts
 * that picture: configuration(context) binds it to the display's cache key, its decoder decrypts.
 */
public class ImageDecryptLoader implements ImageLoadingListener, ImageLoadingProgressListener {
    public static final int ERROR_KEY = 11;

    public interface DecryptCallback {
        void onError(int errorCode);

        void onSuccess(String password);
    }

    private static final Map<String, String> PASSWORDS = new ConcurrentHashMap<>();
    private static final Map<String, ImageDecryptLoader> BY_KEY = new ConcurrentHashMap<>();
    private static final ThreadLocal<ImageDecryptLoader> PENDING = new ThreadLocal<>();

    private final String key;
    private final String deviceId;
    private final DecryptCallback callback;
    private volatile boolean keyRefused;

    public ImageDecryptLoader(String key, String deviceId) {
        this(key, deviceId, null);
    }

    public ImageDecryptLoader(String key, String deviceId, DecryptCallback callback) {
        this.key = key;
        this.deviceId = deviceId;
        this.callback = callback;
        PENDING.set(this);
    }

    /** The key a password decrypts with: the hex SHA-256 of the password; empty for none. */
    public static String encodePassword(String password) {
        if (password == null || password.length() == 0) {
            return "";
        }
        String key = PasswordUtils.encode(password);
        PASSWORDS.put(key, password);
        return key;
    }

    /** The plain bytes of data, or null (reported to the callback) when the key does not open it. */
    public byte[] decrypt(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            byte[] plain = key == null || key.length() == 0 || isImage(data) ? data
                    : cipher(Cipher.DECRYPT_MODE, Arrays.copyOfRange(data, 0, 16)).doFinal(data, 16, data.length - 16);
            if (callback != null) {
                callback.onSuccess(key == null ? "" : PASSWORDS.containsKey(key) ? PASSWORDS.get(key) : key);
            }
            return plain;
        } catch (Exception e) {
            keyRefused = true;
            if (callback != null) {
                callback.onError(ERROR_KEY);
            }
            return null;
        }
    }

    private static boolean isImage(byte[] d) {
        return d.length > 3 && ((d[0] == (byte) 0xFF && d[1] == (byte) 0xD8) || (d[0] == (byte) 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G'));
    }

    /** Universal Image Loader's set-up with the decrypting decoder and the cache that binds loaders to displays. */
    public static ImageLoaderConfiguration configuration(Context context) {
        final MemoryCache cache = new LruMemoryCache((int) (Runtime.getRuntime().maxMemory() / 8));
        return new ImageLoaderConfiguration.Builder(context).memoryCache(new MemoryCache() {
            @Override
            public boolean put(String key, Bitmap value) {
                return cache.put(key, value);
            }

            /** displayImage asks this first, on the caller's thread: the loader just made there belongs to key. */
            @Override
            public Bitmap get(String key) {
                ImageDecryptLoader loader = PENDING.get();
                if (loader != null) {
                    PENDING.remove();
                    BY_KEY.put(key, loader);
                }
                return cache.get(key);
            }

            @Override
            public Bitmap remove(String key) {
                return cache.remove(key);
            }

            @Override
            public Collection<String> keys() {
                return cache.keys();
            }

            @Override
            public void clear() {
                cache.clear();
            }
        }).imageDecoder(new BaseImageDecoder(false) {
            @Override
            public Bitmap decode(ImageDecodingInfo info) throws IOException {
                ImageDecryptLoader loader = BY_KEY.get(info.getImageKey());
                if (loader == null) {
                    return super.decode(info);
                }
                InputStream in = info.getDownloader().getStream(info.getImageUri(), info.getExtraForDownloader());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
                byte[] data = loader.decrypt(out.toByteArray());
                return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        }).build();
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
        if (callback != null && key != null && key.length() > 0 && !keyRefused) {
            callback.onError(ERROR_KEY);
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (PENDING.get() == this) {
            PENDING.remove();
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

    @Override
    public void onProgressUpdate(String imageUri, View view, int current, int total) {
    }
}
