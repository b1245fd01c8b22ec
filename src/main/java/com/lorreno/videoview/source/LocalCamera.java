package com.lorreno.videoview.source;

import com.lorreno.videoview.PlayerSetting;

/** A local video file to play, with its stream type. */
public class LocalCamera implements PlayerSetting {
    public final String path;
    public final int type;

    public LocalCamera(String path, int type) {
        this.path = path;
        this.type = type;
    }
}
