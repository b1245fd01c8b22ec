package com.mm.android.common.util;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.nio.charset.Charset;

/** Small view helpers: repeated-click guard, showing and enabling several views, dp to px, C strings. */
public final class ClickUtil {
    private static final long FAST_CLICK_MS = 500;
    private static final long FADE_MS = 300;
    private static long lastClick;

    private ClickUtil() {
    }

    /** True when called again within half a second of the previous call. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // A clock behind the last click (restarted) counts as a new click.
        boolean fast = now >= lastClick && now - lastClick < FAST_CLICK_MS;
        lastClick = now;
        return fast;
    }

    public static void setVisibility(int visibility, View... views) {
        for (View v : views) {
            if (v != null) {
                v.setVisibility(visibility);
            }
        }
    }

    /** Sets the visibility of the views with a short fade in or out. */
    public static void animateVisibility(int visibility, View... views) {
        for (View v : views) {
            if (v == null || v.getVisibility() == visibility) {
                continue;
            }
            Animation fade = visibility == View.VISIBLE ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
            fade.setDuration(FADE_MS);
            v.setVisibility(visibility);
            v.startAnimation(fade);
        }
    }

    public static void setClickable(boolean clickable, View... views) {
        for (View v : views) {
            if (v != null) {
                v.setClickable(clickable);
            }
        }
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The text of a zero-terminated UTF-8 byte array (as the device structures hold names). */
    public static String bytesToString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        int len = 0;
        while (len < bytes.length && bytes[len] != 0) {
            len++;
        }
        return new String(bytes, 0, len, Charset.forName("UTF-8"));
    }
    public static void setEnabled(boolean enabled, View... views) {
        for (View v : views) {
            if (v != null) {
                v.setEnabled(enabled);
            }
        }
    }

    /** The activity's content root, for showing popups over the whole screen. */
    public static View getRootView(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }
}
