/*
 * Works out the scroll position after every scroll change and every layout and reports it each
 * time, so the listener can hear the same state repeatedly.
 */
package com.mm.android.easy4ip.share.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/** A horizontal scroll view that reports whether it is at the left end, the right end, in between, or cannot scroll. */
public class MyCustomHorizontalScrollView extends HorizontalScrollView {
    public enum ScrollType { LEFT, RIGHT, MIDDLE, NONE }

    public interface OnScrollStateChangedListener {
        void onScrollStateChanged(ScrollType scrollType);
    }

    private OnScrollStateChangedListener listener;

    public MyCustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        report();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        report();
    }

    private void report() {
        if (listener == null) {
            return;
        }
        // The range is the first child's width minus the view's own width. A 1200 px child in a
        // 400 px view gives 800, so scrollX 0 reports LEFT, 800 reports RIGHT and 300 reports
        // MIDDLE. No child, or content that fits, gives NONE.
        int range = getChildCount() == 0 ? 0 : getChildAt(0).getWidth() - getWidth();
        if (range <= 0) {
            listener.onScrollStateChanged(ScrollType.NONE);
        } else if (getScrollX() <= 0) {
            listener.onScrollStateChanged(ScrollType.LEFT);
        } else if (getScrollX() >= range) {
            listener.onScrollStateChanged(ScrollType.RIGHT);
        } else {
            listener.onScrollStateChanged(ScrollType.MIDDLE);
        }
    }
}
