package com.lorreno.videoview;

/** What a window's player plays: a camera, a channel, a file. */
public interface PlayerSource {
}
