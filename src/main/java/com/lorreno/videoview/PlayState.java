package com.lorreno.videoview;

/** Play state of a window's player. */
public enum PlayState {
    LOADING, PLAYING, PAUSE, STOPPED, FINISHED
}
