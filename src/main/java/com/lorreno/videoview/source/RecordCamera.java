package com.lorreno.videoview.source;

/** Where a window's recording is written. */
public class RecordCamera {
    public final String path;

    public RecordCamera(String path) {
        this.path = path;
    }
}
