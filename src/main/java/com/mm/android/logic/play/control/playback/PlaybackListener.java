package com.mm.android.logic.play.control.playback;

import com.mm.android.logic.play.control.PlayerManager;
import com.mm.camera.DateTimeValue;

import java.util.Date;

/** What the device PlaybackManager tells the playback screen: range, time, speed, play image and window events. */
public interface PlaybackListener extends PlayerManager.PlayerListener {
    void onTimeRangeChanged(Date start, Date end);

    void onTimeUpdate(int windowIndex, DateTimeValue time);

    /** state 0 playing, 1 stopped, 2 paused. */
    void onPlayImageStateChanged(int windowIndex, int state);

    void onSpeedChanged(int windowIndex, float speed);

    void onMessage(String message, int arg);

    void onWindowProgress(int windowIndex);

    void onWindowEvent(int windowIndex, int flag);

    void onWindowStopped(int windowIndex);

    void onWindowChanged(int windowIndex);
}
