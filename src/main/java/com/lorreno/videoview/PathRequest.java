package com.lorreno.videoview;

/** A request to a window: play the media file at this path. */
public class PathRequest {
    final String path;

    public PathRequest(String path) {
        this.path = path;
    }
}
