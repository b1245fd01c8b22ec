package com.mm.android.mobilecommon.utils;

import android.os.Environment;
import android.os.StatFs;

/** External storage checks before recording. */
public class SDCardUtils {
    /** Free space needed to start a recording. */
    public static final long MIN_FREE_BYTES = 50L * 1024 * 1024;

    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean hasEnoughSpace() {
        if (!isAvailable()) {
            return false;
        }
        try {
            StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return fs.getAvailableBytes() >= MIN_FREE_BYTES;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
