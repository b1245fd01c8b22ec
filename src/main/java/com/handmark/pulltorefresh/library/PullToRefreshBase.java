package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pull-to-refresh container, written from its callers for the names they use (the library's
 * shrunk names): a list view with a label under it. Dragging down from the top asks the listener
 * for a refresh (d.a), dragging up at the end for more (d.b); f() ends a refresh, d() tells
 * whether one runs, a(start, end) is the label whose pull text the caller sets.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public enum Mode { DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH }

    /** The refresh listener: a() pull down from the start, b() pull up from the end. */
    public interface d<V extends View> {
        void a(PullToRefreshBase<V> refreshView);

        void b(PullToRefreshBase<V> refreshView);
    }

    /** The label under the list. */
    public static class LoadingLayout {
        private final TextView label;

        LoadingLayout(TextView label) {
            this.label = label;
        }

        public void setPullLabel(CharSequence text) {
            label.setText(text);
        }
    }

    private static final int DRAG_DISTANCE = 80;
    private final T refreshableView;
    private final LoadingLayout footer;
    private Mode mode = Mode.BOTH;
    private d<T> listener;
    private boolean refreshing;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        TextView label = new TextView(context);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footer = new LoadingLayout(label);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(d<T> listener) {
        this.listener = listener;
    }

    /** Shows the refreshing state of a refresh the caller runs itself. */
    public void setRefreshing(boolean doScroll) {
        refreshing = true;
    }

    public LoadingLayout a(boolean includeStart, boolean includeEnd) {
        return footer;
    }

    /** Ends the running refresh. */
    public void f() {
        refreshing = false;
    }

    /** Whether a refresh runs. */
    public boolean d() {
        return refreshing;
    }

    private void startRefresh(boolean fromStart) {
        refreshing = true;
        if (listener != null) {
            if (fromStart) {
                listener.a(this);
            } else {
                listener.b(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && !refreshing && mode != Mode.DISABLED) {
            float dy = ev.getY() - downY;
            boolean canStart = mode == Mode.BOTH || mode == Mode.PULL_FROM_START;
            boolean canEnd = mode == Mode.BOTH || mode == Mode.PULL_FROM_END;
            if (dy > DRAG_DISTANCE && canStart && atEdge(true)) {
                startRefresh(true);
            } else if (dy < -DRAG_DISTANCE && canEnd && atEdge(false)) {
                startRefresh(false);
            }
        }
        return false;
    }

    private boolean atEdge(boolean start) {
        if (!(refreshableView instanceof AbsListView)) {
            return true;
        }
        AbsListView list = (AbsListView) refreshableView;
        return start ? list.getFirstVisiblePosition() == 0
                : list.getLastVisiblePosition() >= list.getCount() - 1;
    }
}
