/*
 * Wraps SwipeRefreshLayout's pull-down refresh and adds a pull-up gesture read from raw touches.
 * Both gestures set the shared loading flag, which blocks further load-more gestures until
 * finishLoading clears it and stops the spinner. The parent's refresh listener is taken over in
 * the constructor, so callers pass their listener through the two-method setOnRefreshListener.
 */
package com.mm.android.easy4ip.share.views.CustomizedSwipeRefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Pull down to refresh (while refreshing is enabled) and, on the list's last row, pull up to load
 * more; each is a load that lasts until finishLoading.
 */
public class CustomizedSwipeRefreshLayout extends SwipeRefreshLayout {
    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private OnRefreshListener listener;
    private boolean refreshEnable = true;
    private boolean loading;
    private float downY;
    private final int touchSlop;

    public CustomizedSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public CustomizedSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loading = true;
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** With refreshing off, a pull down does nothing; loading more stays. */
    public void setRefreshEnable(boolean enable) {
        refreshEnable = enable;
    }

    public boolean isLoading() {
        return loading;
    }

    public void finishLoading() {
        loading = false;
        setRefreshing(false);
    }

    @Override
    public boolean canChildScrollUp() {
        // Reporting that the child can still scroll up keeps SwipeRefreshLayout from starting its
        // pull while refreshing is off.
        return !refreshEnable || super.canChildScrollUp();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && !loading && downY - ev.getY() > touchSlop && isEnabled()) {
            View list = getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
            // The last child is taken as the list. It must be unable to scroll further down,
            // meaning it already shows its end.
            if (list != null && !list.canScrollVertically(1)) {
                loading = true;
                if (listener != null) {
                    listener.onLoadMore();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
