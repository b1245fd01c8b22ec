package com.lorreno.videoview;

import android.util.AttributeSet;

/** Layout attributes of the video view: cellCount (app:cellCount, cells a page shows, default 1). */
public class ViewAttributes {
    static int cellCount = 1;

    public static void apply(AttributeSet attrs) {
        cellCount = 1;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("cellCount".equals(attrs.getAttributeName(i))) cellCount = Math.max(1, attrs.getAttributeIntValue(i, 1));
        }
    }
}
