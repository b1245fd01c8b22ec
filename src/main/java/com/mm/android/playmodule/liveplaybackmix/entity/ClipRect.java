package com.mm.android.playmodule.liveplaybackmix.entity;

/** One record drawn on the day seek bar: start and end in seconds from the day's start, its kind and colour. */
public class ClipRect {
    public final long start;
    public final long end;
    public final int type;
    public final int color;

    public ClipRect(long start, long end, int type, int color) {
        this.start = start;
        this.end = end;
        this.type = type;
        this.color = color;
    }
}
