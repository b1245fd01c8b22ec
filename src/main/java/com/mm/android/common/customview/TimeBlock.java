package com.mm.android.common.customview;

/** A period of a day, from {@code start} to {@code stop} in milliseconds after midnight. */
public class TimeBlock {
    private final long start;
    private final long stop;

    public TimeBlock(long start, long stop) {
        this.start = start;
        this.stop = stop;
    }

    public long getStart() {
        return start;
    }

    public long getStop() {
        return stop;
    }
}
