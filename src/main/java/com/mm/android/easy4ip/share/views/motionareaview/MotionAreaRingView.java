/*
 * Draws regions held in a SparseArray keyed 0 to n-1 as equal sectors of a half disc spanning the
 * view's width, plus a circle for the detection range, and flips one region per tap. States are
 * copied in and out, and the listener gets a fresh copy after each flip. The circle uses the
 * updateRange value once it is 0 or more, otherwise the setRadius value.
 */
package com.mm.android.easy4ip.share.views.motionareaview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

/**
 * A door station's motion regions as sectors of a half ring (region 0 on the left), with the
 * detection range (0-100) drawn as a circle inside. A tap toggles the region under it and tells
 * the listener the new states.
 */
public class MotionAreaRingView extends View {

    public interface Listener {
        void onStatesLoaded(SparseArray<Boolean> states);
    }

    private final Paint onPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint offPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SparseArray<Boolean> states = new SparseArray<>();
    private int radius;
    /**
     * Below 0 until updateRange is called, so onDraw uses radius instead.
     */
    private int range = -1;
    private Listener listener;

    public MotionAreaRingView(Context context) {
        this(context, null);
    }

    public MotionAreaRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onPaint.setColor(Color.parseColor("#ff16a1f5"));
        offPaint.setColor(Color.parseColor("#2F4F4F"));
        rangePaint.setColor(Color.parseColor("#80f18d00"));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setStates(SparseArray<Boolean> states) {
        this.states = states.clone();
        invalidate();
    }

    public SparseArray<Boolean> getStates() {
        return states.clone();
    }

    /** The saved range, which the drawn range starts from. */
    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    public void updateRange(int range) {
        this.range = range;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Half as tall as wide, so a half disc of radius width/2 fills the view.
        setMeasuredDimension(width, width / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int r = getWidth() / 2;
        RectF oval = new RectF(0, 0, 2 * r, 2 * r);
        // Equal shares of 180 degrees, e.g. 45 each for 4 regions; max(1, ...) keeps the division
        // finite when the array is empty.
        float sweep = 180f / Math.max(1, states.size());
        for (int i = 0; i < states.size(); i++) {
            // Canvas angles run clockwise from 3 o'clock, so starting at 180 puts region 0 on the
            // left; sweep - 1 leaves a one-degree gap between sectors.
            canvas.drawArc(oval, 180 + i * sweep, sweep - 1, true, Boolean.TRUE.equals(states.get(i)) ? onPaint : offPaint);
        }
        canvas.drawCircle(r, r, r * (range >= 0 ? range : radius) / 100f, rangePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // True for every event so the gesture keeps coming here; only ACTION_UP flips a region.
        if (event.getAction() != MotionEvent.ACTION_UP || states.size() == 0 || getWidth() == 0) {
            return true;
        }
        int r = getWidth() / 2;
        // Angle seen from the bottom middle: 0 at the left edge, 90 straight up, 180 at the right,
        // matching the drawing order.
        double angle = Math.toDegrees(Math.atan2(r - event.getY(), r - event.getX()));
        // With 4 regions a touch at 100 degrees gives 100*4/180 = 2.2, so region 2; the 179.9 cap
        // keeps the right edge in the last region.
        int index = (int) (Math.max(0, Math.min(179.9, angle)) * states.size() / 180);
        states.put(index, !Boolean.TRUE.equals(states.get(index)));
        invalidate();
        if (listener != null) {
            listener.onStatesLoaded(states.clone());
        }
        return true;
    }
}
