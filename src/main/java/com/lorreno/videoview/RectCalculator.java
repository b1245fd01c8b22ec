package com.lorreno.videoview;

import android.graphics.Rect;

/** The rects of the cells: a near-square grid of ViewAttributes.cellCount cells in the container. */
public class RectCalculator {
    public static Rect calcRect(int pos, Rect container) {
        int n = Math.max(1, ViewAttributes.cellCount);
        int cols = (int) Math.ceil(Math.sqrt(n));
        int rows = (n + cols - 1) / cols;
        int w = container.width() / cols;
        int h = container.height() / rows;
        int x = container.left + (pos % cols) * w;
        int y = container.top + (pos / cols % rows) * h;
        return new Rect(x, y, x + w, y + h);
    }

    /** The rect of a maximized cell: the whole container. */
    public static Rect calcRect(Rect container) {
        return new Rect(container);
    }
}
