/*
 * Keeps a selected index and a pixel offset for the rows, draws the rows around the middle one
 * with an optional curtain behind it, and turns touches into selection changes. A drag steps the
 * selection whenever the offset passes half a row, calling onDragStep per step; lifting or
 * cancelling snaps the offset to 0, turns a short touch into a tap on a row, and always calls
 * onSettled. canMoveTo lets a subclass block moves to later items.
 */
package com.mm.android.easy4ip.share.views.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The turning of a vertical text wheel shared by WheelPicker and TimeWhell: a drag moves the items
 * one row per item height, the middle row is the selected item, a tap selects the tapped row; the
 * subclasses report it to their listeners through the hooks.
 */
public abstract class WheelView extends View {
    protected List data = new ArrayList();
    protected int selected;
    /**
     * Pixel shift of the rows during a drag, kept within half a row either way.
     */
    private float offset;
    private float lastY;
    /**
     * Touch-down y; a lift closer than touchSlop to it counts as a tap.
     */
    private float downY;
    private int visibleCount = 5;
    /**
     * When false, drags do not move the wheel but taps still select rows.
     */
    private boolean scrollEnabled = true;
    private int itemColor = 0xFF9E9E9E;
    private int selectedColor = 0xFF1E88E5;
    private int curtainColor = 0xFF1E88E5;
    private boolean roundCurtain;
    private boolean fillCurtain;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setStrokeWidth(1);
    }

    /** A drag began. */
    protected abstract void onDragStart();

    /** The wheel turned from one item to the next while dragged; offset is the part of a row moved. */
    protected abstract void onDragStep(int oldPosition, int newPosition, float offset);

    /** The wheel came to rest on position, after a drag or a tap. */
    protected abstract void onSettled(int position);

    /** Whether the wheel may turn on to the given later position. */
    protected boolean canMoveTo(int position) {
        return true;
    }

    public List getData() {
        return data;
    }

    public void setVisibleItemCount(int count) {
        visibleCount = Math.max(1, count);
        invalidate();
    }

    public void setScroll(boolean scroll) {
        scrollEnabled = scroll;
    }

    public void setItemTextColor(int color) {
        itemColor = color;
        invalidate();
    }

    public void setSelectedItemTextColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setItemTextSize(int px) {
        paint.setTextSize(px);
        invalidate();
    }

    public void setLineWidth(int px) {
        paint.setStrokeWidth(px);
    }

    public void setRoundCurtain(boolean round) {
        roundCurtain = round;
        invalidate();
    }

    public void setRoundCurtainColor(int color) {
        curtainColor = color;
        invalidate();
    }

    public void setFillCurtain(boolean fill) {
        fillCurtain = fill;
        invalidate();
    }

    private float itemHeight() {
        // Before layout the height is 0, so 1 is used to avoid dividing by zero.
        return getHeight() > 0 ? (float) getHeight() / visibleCount : 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight(), center = getHeight() / 2f;
        if (roundCurtain || fillCurtain) {
            paint.setColor(curtainColor);
            paint.setStyle(fillCurtain ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawRoundRect(new RectF(0, center - h / 2, getWidth(), center + h / 2), roundCurtain ? h / 2 : 0, roundCurtain ? h / 2 : 0, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        // One row beyond each visible edge is drawn so rows sliding in show; for 5 visible rows i
        // runs from -3 to 3.
        for (int i = -visibleCount / 2 - 1; i <= visibleCount / 2 + 1; i++) {
            int index = selected + i;
            if (index >= 0 && index < data.size()) {
                paint.setColor(i == 0 ? selectedColor : itemColor);
                // Subtracting the mean of ascent and descent centres the text on its row.
                canvas.drawText(String.valueOf(data.get(index)), getWidth() / 2f, center + i * h + offset - (paint.ascent() + paint.descent()) / 2, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Not consumed, so an empty wheel lets touches pass on.
        if (data.isEmpty()) {
            return false;
        }
        float h = itemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = downY = event.getY();
                // Called on every touch-down, even when scrolling is off or the touch ends as a
                // tap.
                onDragStart();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (scrollEnabled) {
                    offset += event.getY() - lastY;
                    lastY = event.getY();
                    // A finger moving down makes the offset positive and walks back to earlier
                    // items; e.g. h 40 and offset 25 give one step back with offset -15.
                    while (offset > h / 2 && selected > 0) {
                        onDragStep(selected, --selected, offset -= h);
                    }
                    // Moving to later items also needs canMoveTo to allow the next one.
                    while (offset < -h / 2 && selected < data.size() - 1 && canMoveTo(selected + 1)) {
                        onDragStep(selected, ++selected, offset += h);
                    }
                    // At the first or last item, or where canMoveTo refuses, the rows stop half a
                    // row past the middle.
                    offset = Math.max(-h / 2, Math.min(h / 2, offset));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                // Compares the whole travel from touch-down, so a drag that ends near its start
                // also counts as a tap.
                if (Math.abs(event.getY() - downY) < touchSlop) {
                    // E.g. height 200, h 40 and y 170 give round(70/40) = 2 rows below the
                    // selection.
                    int row = selected + Math.round((event.getY() - getHeight() / 2f) / h);
                    // Earlier rows are always allowed; later ones must pass canMoveTo, and the
                    // result is clamped to the list.
                    if (row < selected || canMoveTo(row)) {
                        selected = Math.max(0, Math.min(data.size() - 1, row));
                    }
                }
                invalidate();
                // Called on every lift, even if the selection did not change.
                onSettled(selected);
                return true;
            default:
                return true;
        }
    }
}
