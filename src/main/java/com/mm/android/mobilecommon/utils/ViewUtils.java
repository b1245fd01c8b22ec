package com.mm.android.mobilecommon.utils;

import android.view.View;

/** View state helpers and a guard against repeated taps. */
public class ViewUtils {
    private static final long FAST_CLICK_MS = 500L;
    private static long lastClickTime;

    public static void setViewsEnabled(boolean enabled, View... views) {
        for (View v : views) {
            if (v != null) {
                v.setEnabled(enabled);
            }
        }
    }

    /** VISIBLE or GONE. */
    public static void setVisible(boolean visible, View... views) {
        for (View v : views) {
            if (v != null) {
                v.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    public static boolean isFastClick() {
        return isFastClick(FAST_CLICK_MS);
    }

    /** True when the previous accepted tap was less than intervalMs ago; otherwise records this tap. */
    public static synchronized boolean isFastClick(long intervalMs) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < intervalMs) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
