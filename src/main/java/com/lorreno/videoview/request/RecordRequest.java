package com.lorreno.videoview.request;

/** A request to a window: record what it plays into path (its picture at snapshotPath), of a kind (1: MP4). */
public class RecordRequest {
    public final String path;
    public final String snapshotPath;
    public final int kind;

    public RecordRequest(String path, String snapshotPath, int kind) {
        this.path = path;
        this.snapshotPath = snapshotPath;
        this.kind = kind;
    }
}
