package com.mm.android.common.baseclass;

import com.nostra13.universalimageloader.core.ImageLoader;

/** Pauses image loading while a list flings and resumes it when the list settles. */
public final class ScrollUtils {
    private ScrollUtils() {
    }

    public static void pauseLoading() {
        ImageLoader.getInstance().pause();
    }

    public static void resumeLoading() {
        ImageLoader.getInstance().resume();
    }
}
