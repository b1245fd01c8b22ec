/*
 * A seek bar that is its own change listener and measures progress in seconds from the record's
 * start. The last time setter called decides the mode, which drives both the arithmetic and the
 * label format. The start time must be set before the end time, because the maximum is computed
 * from the stored start. Labels reach the listener only as formatted strings. Drag events are
 * passed on, and the final position is reported only while the bar is touchable.
 */
package com.mm.android.playmodule.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The time bar of a record: a seek bar over the record's length in seconds. It shows the time
 * labels (start and end, absolute as HH:mm:ss or relative as mm:ss) through its listener, and
 * reports the user's dragging unless it is made untouchable.
 */
public class RecordProgressBar extends SeekBar implements ProgressHost, SeekBar.OnSeekBarChangeListener {
    public interface RecordProgressListener {
        void onTrackingStart(ProgressHost host);

        void onProgressChanging(ProgressHost host, int progress);

        void onTrackingStop(ProgressHost host);

        void onProgressChanged(ProgressHost host, int progress);

        void onStartTimeChanged(ProgressHost host, String startTime);

        void onEndTimeChanged(ProgressHost host, String endTime);
    }

    private RecordProgressListener listener;
    /**
     * Also controls the view's enabled state (see setCanTouchable), and gates the final report in
     * onStopTrackingTouch.
     */
    private boolean touchable = true;
    private long startTime;
    private boolean absolute;

    public RecordProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(this);
    }

    public void setRecordProgressBarListener(RecordProgressListener listener) {
        this.listener = listener;
    }

    public void setCanTouchable(boolean touchable) {
        this.touchable = touchable;
        setEnabled(touchable);
    }

    public void reset() {
        setProgress(0);
        // The start label is sent with value 0 in whichever mode the last setter chose.
        label(true, 0);
    }

    private String format(long value) {
        // A new formatter is made on each call. Relative values are seconds turned into
        // milliseconds and formatted in UTC, so they read as a duration: 125 s gives 125000 ms,
        // shown as "02:05". Absolute values use the default time zone.
        SimpleDateFormat f = new SimpleDateFormat(absolute ? "HH:mm:ss" : "mm:ss", Locale.US);
        if (!absolute) {
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return f.format(new Date(absolute ? value : value * 1000L));
    }

    private void label(boolean start, long value) {
        if (listener != null) {
            if (start) {
                listener.onStartTimeChanged(this, format(value));
            } else {
                listener.onEndTimeChanged(this, format(value));
            }
        }
    }

    @Override
    public void setAbsoluteStartTime(long startTime) {
        absolute = true;
        this.startTime = startTime;
        label(true, startTime);
    }

    @Override
    public void setAbsoluteEndTime(long endTime) {
        absolute = true;
        // Milliseconds become whole seconds. For example, a start of 10:00:00 and an end of
        // 10:05:00 differ by 300000 ms, so the maximum is 300.
        setMax((int) ((endTime - startTime) / 1000L));
        label(false, endTime);
    }

    @Override
    public void setRelativeStartTime(long startTime) {
        absolute = false;
        this.startTime = startTime;
        label(true, startTime);
    }

    @Override
    public void setRelativeEndTime(long endTime) {
        absolute = false;
        // Relative times are already seconds: a start of 0 and an end of 90 give a maximum of 90.
        setMax((int) (endTime - startTime));
        label(false, endTime);
    }

    /** time: absolute milliseconds, or relative seconds. */
    @Override
    public void setCurrentTime(long time) {
        // In absolute mode, 10:01:30 after a 10:00:00 start gives progress 90. The current time is
        // then sent as the start label.
        setProgress((int) (absolute ? (time - startTime) / 1000L : time - startTime));
        label(true, time);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are passed on while the thumb moves; setProgress calls from
        // setCurrentTime are not.
        if (fromUser && listener != null) {
            listener.onProgressChanging(this, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onTrackingStart(this);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // When touchable, the listener gets onTrackingStop first, then the final progress.
        if (listener != null && touchable) {
            listener.onTrackingStop(this);
            listener.onProgressChanged(this, getProgress());
        }
    }
}
