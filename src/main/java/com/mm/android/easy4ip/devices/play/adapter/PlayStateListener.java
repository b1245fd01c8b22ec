package com.mm.android.easy4ip.devices.play.adapter;

/** The play state of the cloud video list: the tapped video's state before the tap (1 playing, 0 not), and the end of a video. */
public interface PlayStateListener {
    void onPlayStateChanged(int playState);

    void onPlaybackComplete();
}
