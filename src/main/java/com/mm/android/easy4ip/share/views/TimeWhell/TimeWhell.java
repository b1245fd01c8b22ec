package com.mm.android.easy4ip.share.views.TimeWhell;

import android.content.Context;
import android.util.AttributeSet;

import com.mm.android.easy4ip.share.views.wheelpicker.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The hour wheel over the play screen's cloud list: the hours of the chosen day from the latest
 * down to "1" ("24" for a past day, the hour after now for today); the list shows the videos that
 * begin before the hour picked. While scrolling up is not allowed it does not turn on to earlier
 * hours.
 */
public class TimeWhell extends WheelView {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    public interface OnWheelItemSelectedListener {
        void onItemSelected(TimeWhell wheel, Object data, int position);
    }

    public interface OnWheelChangeListener {
        /** The wheel rests on hour (at position); the videos shown begin from nextHour up to it. */
        void onHourChanged(int position, String hour, String nextHour);

        void onPositionChanged(int oldPosition, int newPosition);
    }

    /** Touches: the scroll state with the hour in the middle, and how far a row is turned. */
    public interface OnWheelScrollListener {
        void onMyWheelScrollStateChanged(int state, String coloredHour);

        void onScrollOffsetChanged(float offset, int position);

        void onScrollOffsetFinished(float offset, int position);
    }

    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    private String date;
    private boolean allowScrollUp = true;
    private OnWheelItemSelectedListener itemSelectedListener;
    private OnWheelChangeListener wheelChangeListener;
    private OnWheelScrollListener touchListener;

    public TimeWhell(Context context) {
        this(context, null);
    }

    public TimeWhell(Context context, AttributeSet attrs) {
        super(context, attrs);
        date = dayFormat.format(new Date());
        updateView();
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDate(Date date) {
        this.date = dayFormat.format(date);
    }

    public boolean isToday() {
        return dayFormat.format(new Date()).equals(date);
    }

    /** Fills the hours of the date set and turns back to the latest. */
    public void updateView() {
        int last = isToday() ? Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1 : 24;
        data.clear();
        for (int h = last; h >= 1; h--) {
            data.add(String.valueOf(h));
        }
        selected = 0;
        invalidate();
    }

    public void setIsAllowScrollUp(boolean allow) {
        allowScrollUp = allow;
    }

    public void setOnItemSelectedListener(OnWheelItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        wheelChangeListener = listener;
    }

    public void setTimeWhellTouchListener(OnWheelScrollListener listener) {
        touchListener = listener;
    }

    @Override
    protected boolean canMoveTo(int position) {
        return allowScrollUp || position <= selected;
    }

    @Override
    protected void onDragStart() {
        if (touchListener != null) {
            touchListener.onMyWheelScrollStateChanged(SCROLL_STATE_DRAGGING, (String) data.get(selected));
        }
    }

    @Override
    protected void onDragStep(int oldPosition, int newPosition, float offset) {
        if (wheelChangeListener != null) {
            wheelChangeListener.onPositionChanged(oldPosition, newPosition);
        }
        if (touchListener != null) {
            touchListener.onScrollOffsetChanged(offset, newPosition);
            touchListener.onMyWheelScrollStateChanged(SCROLL_STATE_DRAGGING, (String) data.get(newPosition));
        }
    }

    @Override
    protected void onSettled(int position) {
        String hour = (String) data.get(position);
        if (touchListener != null) {
            touchListener.onScrollOffsetFinished(0, position);
            touchListener.onMyWheelScrollStateChanged(SCROLL_STATE_IDLE, hour);
        }
        if (wheelChangeListener != null) {
            wheelChangeListener.onHourChanged(position, hour, position + 1 < data.size() ? (String) data.get(position + 1) : "0");
        }
        if (itemSelectedListener != null) {
            itemSelectedListener.onItemSelected(this, hour, position);
        }
    }
}
