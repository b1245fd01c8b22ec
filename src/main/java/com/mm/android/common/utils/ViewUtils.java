package com.mm.android.common.utils;

import android.view.View;

import com.mm.android.common.util.ClickUtil;

/** Sets the visibility of several views at once. */
public final class ViewUtils {
    private ViewUtils() {
    }

    public static void setVisibility(int visibility, View... views) {
        ClickUtil.setVisibility(visibility, views);
    }
}
