package com.mm.android;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The local-file grid: the sticky-header grid of com.tonicartos stickygridheaders 1.0.1 (items in
 * sections under headers that stick to the top), with the padding switch the code calls.
 */
public class StickyGridHeadersGridView extends com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView {

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Whether the stuck header ignores the grid's top padding. 1.0.1 has no such switch: it pins
     * the header at the top padding when the grid clips to its padding, at the very top otherwise.
     */
    public void setHeadersIgnorePadding(boolean ignore) {
        setClipToPadding(!ignore);
    }
}
