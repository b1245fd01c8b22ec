package com.mm.progressbar.timebar;

/** A span of the time bar with records, in seconds from the bar's day start. */
public class TimeSegment {
    public final long start, end;

    public TimeSegment(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
