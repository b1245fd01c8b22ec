package com.mm.progressbar.timebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.Date;

/**
 * The playback screen's day time bar. SCALE_LENGTH is its full scale in seconds (one day), the
 * zoom base of a day's records. Its progress is in seconds from the start date; the record spans
 * (TimeSegments, seconds from the start date) are drawn as bands. A drag that ends tells the
 * listener the absolute time (seconds) and the bar's window. Its top right corner shows the
 * played speed; a tap there asks the listener for the next speed (1, 2, 4, 8, then 1 again).
 */
public class DateSeekBar extends SeekBar {
    public static final long SCALE_LENGTH = 86400L;

    /** What the bar reports while it is dragged. */
    public interface OnDateSeekListener {
        void onSeekStart(DateSeekBar seekBar);

        void onSeekStop(DateSeekBar seekBar);

        void onSeekSpeed(DateSeekBar seekBar, float speed);

        void onSeekTick(DateSeekBar seekBar, long progressTime, float speed, float progressRatio);

        void onSeekMoving(DateSeekBar seekBar, float deltaX, float totalX);

        /** time: the chosen moment in seconds since 1970. */
        void onSeekEnd(DateSeekBar seekBar, long time, int winIndex);
    }

    private final Paint paint = new Paint();
    private OnDateSeekListener listener;
    private ArrayList<TimeSegment> clipRects = new ArrayList<TimeSegment>();
    private Date startDate = new Date(0);
    private float scale = 1f, speed = 1f;
    private int winIndex, fillBgColor = 0x33000000, scaleTextColor;

    public DateSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax((int) SCALE_LENGTH);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && listener != null) {
                    listener.onSeekTick(DateSeekBar.this, getStartTime() + progress, scale, progress / (float) getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onSeekStart(DateSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onSeekStop(DateSeekBar.this);
                    listener.onSeekEnd(DateSeekBar.this, getStartTime() + getProgress(), winIndex);
                }
            }
        });
    }

    /** Shows the speed the window plays at. */
    public void setSpeed(float speed) {
        this.speed = speed;
        postInvalidate();
    }

    /** Width and height of the speed corner in pixels. */
    private float speedZone() {
        return 40 * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getX() < getWidth() - speedZone() || event.getY() > speedZone()) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null && isEnabled()) {
            listener.onSeekSpeed(this, speed >= 8f ? 1f : speed * 2f);
        }
        return true;
    }

    public void setOnDateSeekListener(OnDateSeekListener listener) {
        this.listener = listener;
    }

    /** The start date in seconds since 1970. */
    public long getStartTime() {
        return startDate.getTime() / 1000L;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setClipRects(ArrayList<TimeSegment> clipRects) {
        this.clipRects = clipRects == null ? new ArrayList<TimeSegment>() : clipRects;
        invalidate();
    }

    /** Seconds from the start date. */
    public void setProgress(float seconds) {
        super.setProgress((int) seconds);
    }

    /** Screen units per second (SCALE_LENGTH / the shown span). */
    public void setScale(float scale) {
        this.scale = scale;
    }

    /** Back to an empty bar at the start. */
    public void reset() {
        clipRects = new ArrayList<TimeSegment>();
        super.setProgress(0);
        invalidate();
    }

    public void setWinIndex(int winIndex) {
        this.winIndex = winIndex;
    }

    /** 0 the portrait layout, 1 the landscape one: the bar draws the same in both. */
    public void setOrientation(int orientation) {
    }

    public void setCanTouch(boolean canTouch) {
        setEnabled(canTouch);
    }

    public void setFillBgColor(int color) {
        fillBgColor = color;
        invalidate();
    }

    public void setScaleTextColrt(int color) {
        scaleTextColor = color;
    }

    /** The bar draws no dates. */
    public void setDateTextColor(int color) {
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        paint.setColor(fillBgColor);
        float w = getWidth(), h = getHeight();
        for (TimeSegment s : clipRects) {
            canvas.drawRect(w * s.start / getMax(), 0, w * s.end / getMax(), h, paint);
        }
        super.onDraw(canvas);
        paint.setColor(scaleTextColor == 0 ? 0xff000000 : scaleTextColor);
        paint.setTextSize(speedZone() / 2);
        canvas.drawText((speed < 1f ? "1/" + Math.round(1f / speed) : String.valueOf(Math.round(speed))) + "x",
                w - speedZone(), speedZone() * 0.75f, paint);
    }
}
