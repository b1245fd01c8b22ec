/*
 * Converts between dp and pixels, and gives the screen's short and long sides in pixels. Every
 * method reads the context's current display metrics.
 */
package com.mm.android.mobilecommon.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/** Screen density and size helpers. */
public class DensityUtils {
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest: 3 dp at density 2.75 gives 8.25 + 0.5
        // = 8.75, which becomes 8.
        return (int) (dp * getDensity(context) + 0.5f);
    }

    /**
     * Using min/max gives the same value in portrait and landscape.
     */
    public static int getShortSide(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    public static int getLongSide(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.max(dm.widthPixels, dm.heightPixels);
    }
}
