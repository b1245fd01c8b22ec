package com.mm.android.common.utils;

import android.view.View;

/** Sets the visibility of several views at once. */
public final class ViewUtils {
    private ViewUtils() {
    }

    public static void setVisibility(int visibility, View... views) {
        for (View v : views) {
            if (v != null) {
                v.setVisibility(visibility);
            }
        }
    }
}
