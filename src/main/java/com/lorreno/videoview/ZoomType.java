package com.lorreno.videoview;

/** Whether a pinch ended zooming in or out. */
public enum ZoomType {
    ZoomIn, ZoomOut
}
