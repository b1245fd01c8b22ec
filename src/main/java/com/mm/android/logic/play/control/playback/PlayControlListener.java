package com.mm.android.logic.play.control.playback;

import com.mm.camera.DateTimeValue;

import java.util.Date;

/** What a {@link PlayController} reports about the file it plays: range, time, state, speed, sound. */
public interface PlayControlListener {
    void onSpeedChanged(float speed);

    /** The file played to its end in window focus; selected is the window selected then. */
    void onPlaybackFinished(int focus, int selected);

    /** The position, in ten-thousandths of the file's length. */
    void onTimeChanged(int focus, DateTimeValue time);

    /** The file's range: begin 0 and its length in ms (a file has no clock time). */
    void onTimeRangeSet(int focus, DateTimeValue begin, DateTimeValue end);

    void onDateRangeSet(Date begin, Date end);

    void setSoundState(boolean opened);

    /** Whether the file played; else the error text. */
    void onLoadResult(boolean result, String error);

    void onSpeedSelected(int focus, float speed);

    boolean onWindowSelected(int winIndex, int lastIndex);

    /** The file is open in the window, ready to play. */
    void onReady();

    void onDisplayChanged(int language, int captureSize);

    void onFullScreenChanged(boolean fullScreen);

    /** The window's play state: 0 playing, 1 stopped, 2 paused, 4 failed. */
    void onStatusChanged(int channel, int status);

    void onSeekComplete(int focus);

    void onPlaybackReset(int num);

    void onIdle();
}
