package com.lorreno.videoview;

/** Outcome of a snapshot: the window, the picture file, and whether it was written. */
public class SnapResult {
    public final int winId;
    public final String path;
    public final boolean success;

    public SnapResult(int winId, String path, boolean success) {
        this.winId = winId;
        this.path = path;
        this.success = success;
    }
}
