package com.mm.android.common.util;

import java.util.Locale;

/** Formats a storage size given in megabytes as gigabytes with two decimals (the caller adds "GB"). */
public final class FormatUtils {
    private FormatUtils() {
    }

    public static String formatSize(long megabytes) {
        return String.format(Locale.US, "%.2f", megabytes / 1024.0);
    }
}
