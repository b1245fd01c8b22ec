/*
 * Turns the base wheel's drag, step and settle hooks into calls on three optional listeners, and
 * loads items with setData. The x and y passed to the scroll listener are always the view's
 * centre, not the touch point. On settle it reports stop, selection, idle state and the item, in
 * that order.
 */
package com.mm.android.easy4ip.share.views.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The play screen's landscape list of a day's cloud videos: a wheel of their start times. Its
 * listeners hear the item that comes to rest in the middle, the turning, and the touches.
 */
public class WheelPicker extends WheelView {
    /**
     * Sent to OnWheelChangeListener as a drag starts and when the wheel settles.
     */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    public interface OnItemSelectedListener {
        void onPickerItemSelected(WheelPicker picker, Object item, int position);
    }

    public interface OnWheelChangeListener {
        void onWheelScrolled(int offset);

        void onWheelSelected(int position);

        void onWheelScrollStateChanged(int state);
    }

    /** Touches: where (x, y) and on which selected position they started, moved and ended. */
    public interface OnWheelScrollListener {
        void onScrollStarted(int x, int y, int position);

        void onScrolling(int x, int y, int position);

        void onScrollStopped(int x, int y, int position);
    }

    private OnItemSelectedListener itemSelectedListener;
    private OnWheelChangeListener wheelChangeListener;
    private OnWheelScrollListener wheelScrollListener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List list) {
        data = new ArrayList(list);
        // Keeps the selection inside the new list: selected 7 with 3 items becomes 2, and an empty
        // list gives 0.
        selected = Math.min(selected, Math.max(0, data.size() - 1));
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        wheelChangeListener = listener;
    }

    public void setOnWheelScrollListener(OnWheelScrollListener listener) {
        wheelScrollListener = listener;
    }

    @Override
    protected void onDragStart() {
        if (wheelChangeListener != null) {
            wheelChangeListener.onWheelScrollStateChanged(SCROLL_STATE_DRAGGING);
        }
        if (wheelScrollListener != null) {
            // Reports the position the drag starts from.
            wheelScrollListener.onScrollStarted(getWidth() / 2, getHeight() / 2, selected);
        }
    }

    @Override
    protected void onDragStep(int oldPosition, int newPosition, float offset) {
        if (wheelChangeListener != null) {
            // The pixel offset left after this step, truncated to an int.
            wheelChangeListener.onWheelScrolled((int) offset);
        }
        if (wheelScrollListener != null) {
            wheelScrollListener.onScrolling(getWidth() / 2, getHeight() / 2, newPosition);
        }
    }

    @Override
    protected void onSettled(int position) {
        if (wheelScrollListener != null) {
            wheelScrollListener.onScrollStopped(getWidth() / 2, getHeight() / 2, position);
        }
        if (wheelChangeListener != null) {
            wheelChangeListener.onWheelSelected(position);
            wheelChangeListener.onWheelScrollStateChanged(SCROLL_STATE_IDLE);
        }
        if (itemSelectedListener != null) {
            // An empty list never gets here, as WheelView ignores touches on empty data.
            itemSelectedListener.onPickerItemSelected(this, data.get(position), position);
        }
    }
}
