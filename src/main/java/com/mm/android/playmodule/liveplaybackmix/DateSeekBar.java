/*
 * A horizontal day timeline centred on the current position. onDraw turns each clip's seconds into
 * x through the scale, and touch drags shift progress by the same conversion. progress is in
 * seconds from startTime and is clamped to 0..TOTAL_LENGTH both by setProgress and by dragging.
 * Single-finger drags report start, scroll, stop, update and finish to the listener in that order;
 * pinches go to the ScaleGestureDetector, which changes the scale and reports it.
 */
package com.mm.android.playmodule.liveplaybackmix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.mm.android.playmodule.liveplaybackmix.entity.ClipRect;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The day's time bar under the live view: one day (TOTAL_LENGTH seconds) from its start date, the
 * day's records drawn as coloured spans, the position (progress, seconds from the start) at the
 * middle line. Dragging moves the position; pinching changes how many hours the width shows.
 */
public class DateSeekBar extends View {
    public static final int TOTAL_LENGTH = 24 * 3600;

    /** Told of drags (times in ms, except onSeekUpdate's seekTime in seconds) and of scale changes. */
    public interface OnSeekBarChangeListener {
        void onSeekStart(DateSeekBar dateSeekBar);

        void onScaleChanged(DateSeekBar dateSeekBar, float newScale);

        void onSeekStop(DateSeekBar dateSeekBar, float newProgress, float oldProgress);

        void onSeekScroll(DateSeekBar dateSeekBar, long seekTime, float newProgress, float oldProgress);

        void onSeekUpdate(DateSeekBar dateSeekBar, long seekTime, int newProgress);

        void onSeekFinish(DateSeekBar dateSeekBar);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private final List<ClipRect> clipRects = new ArrayList<>();
    private OnSeekBarChangeListener listener;
    private long startTime;
    private float progress;
    /**
     * Hours shown across the full width; the default of 6 shows a quarter of the day.
     */
    private float scale = 6f;
    private float lastX;
    /**
     * Progress at touch down, handed to onSeekStop as the old progress.
     */
    private float dragStart;

    public DateSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Dividing by the factor makes spreading fingers zoom in: a factor of 2 at scale 6
                // gives 3 hours across the width.
                setScale(scale / detector.getScaleFactor());
                if (listener != null) {
                    listener.onScaleChanged(DateSeekBar.this, scale);
                }
                return true;
            }
        });
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setStartDate(Date date) {
        startTime = date.getTime();
        invalidate();
    }

    /** The day's start in ms. */
    public long getStartTime() {
        return startTime;
    }

    /** The day's end in ms. */
    public long getEndTime() {
        return startTime + TOTAL_LENGTH * 1000L;
    }

    /** Hours the width shows, 1 to 24. */
    public void setScale(float scale) {
        this.scale = Math.max(1f, Math.min(24f, scale));
        invalidate();
    }

    public void setProgress(long seconds) {
        // Clamped to the day: for example 90000 becomes 86400 and -5 becomes 0.
        progress = Math.max(0, Math.min(TOTAL_LENGTH, seconds));
        invalidate();
    }

    public long getProgress() {
        return (long) progress;
    }

    public void setClipRects(List<ClipRect> rects) {
        clipRects.clear();
        clipRects.addAll(rects);
        invalidate();
    }

    public int getClipRectCounts() {
        return clipRects.size();
    }

    /** Back to the day's start with no records drawn. */
    public void reset() {
        clipRects.clear();
        progress = 0;
        invalidate();
    }

    private float secondsPerPixel() {
        // Example: scale 6 on a 1080 px view gives 6*3600/1080 = 20 seconds per pixel. The width
        // is floored at 1 so a view that isn't laid out yet doesn't divide by zero.
        return scale * 3600f / Math.max(1, getWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float mid = getWidth() / 2f;
        float perPx = secondsPerPixel();
        for (ClipRect r : clipRects) {
            paint.setColor(r.color);
            // Clips are placed relative to the middle line: a clip starting 600 s after the
            // position, at 20 s per pixel, begins 30 px right of the middle.
            canvas.drawRect(mid + (r.start - progress) / perPx, 0, mid + (r.end - progress) / perPx, getHeight(), paint);
        }
        paint.setColor(Color.RED);
        // The 2 px red middle line marks the current position.
        canvas.drawRect(mid - 1, 0, mid + 1, getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // With no listener, or while two or more fingers are down, the touch only feeds the pinch
        // and never drags.
        if (listener == null || event.getPointerCount() > 1) {
            if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                // When one of two fingers lifts, lastX moves to the finger that stays, so the next
                // move doesn't shift the position by the gap between the fingers.
                lastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
            }
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                dragStart = progress;
                listener.onSeekStart(this);
                break;
            case MotionEvent.ACTION_MOVE:
                float old = progress;
                // Dragging right moves back in time: at 20 s per pixel, a 54 px move to the right
                // lowers progress by 1080 s, clamped to the day.
                progress = Math.max(0f, Math.min(TOTAL_LENGTH, progress - (event.getX() - lastX) * secondsPerPixel()));
                invalidate();
                lastX = event.getX();
                // seekTime here is in ms: startTime plus the whole seconds of progress times 1000.
                listener.onSeekScroll(this, startTime + (long) progress * 1000, progress, old);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onSeekStop(this, progress, dragStart);
                // Unlike onSeekScroll, this time is in seconds: startTime/1000 plus the whole
                // seconds of progress.
                listener.onSeekUpdate(this, startTime / 1000 + (long) progress, (int) progress);
                listener.onSeekFinish(this);
                break;
            default:
                break;
        }
        return true;
    }
}
