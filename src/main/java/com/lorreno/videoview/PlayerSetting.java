package com.lorreno.videoview;

/** A source that can be put into a window through setPlayerSource (a camera, a channel, a file). */
public interface PlayerSetting extends PlayerSource {
}
