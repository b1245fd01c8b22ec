package com.lorreno.videoview;

import android.util.AttributeSet;

/** Layout attributes of the video view: cellCount (cells a page shows, default 1). */
public class ViewAttributes {
    static int cellCount = 1;

    public static void apply(AttributeSet attrs) {
        cellCount = attrs == null ? 1 : Math.max(1, attrs.getAttributeIntValue(null, "cellCount", 1));
    }
}
