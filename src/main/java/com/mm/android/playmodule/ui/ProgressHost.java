package com.mm.android.playmodule.ui;

/**
 * A holder of a record's time bar. Absolute times are wall-clock milliseconds of the record's
 * start and end; relative ones are seconds from its start; the current time moves the bar.
 */
public interface ProgressHost {
    void setAbsoluteStartTime(long startTime);

    void setAbsoluteEndTime(long endTime);

    void setRelativeStartTime(long startTime);

    void setRelativeEndTime(long endTime);

    void setCurrentTime(long time);

    void setProgress(int progress);
}
