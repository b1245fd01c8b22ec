package com.mm.Interface;

import com.mm.camera.DateTimeValue;

/**
 * Stand-in for the player SDK's window listener (com.mm.Interface.IWindowListener): what a play
 * window reports. A window index at or above 10000 is the playback source of window index-10000.
 * Result codes: 1 success, other values an SDK error code; type 0 play, 2 pause, 3 resume, 4 seek.
 */
public interface IWindowListener {
    enum ControlType { Control_Reflash, Control_Replay }

    void onPlayerResult(int windowIndex, int code, int type);

    void onPlayerStatus(int windowIndex, int proto, int status, int value);

    void onFrameReady(int windowIndex);

    void onPlayProgress(int windowIndex);

    void onStreamInfo(int windowIndex, int status);

    void onPlaybackEnded(int windowIndex);

    void onTimeUpdate(int windowIndex, DateTimeValue time);

    void onWindowEvent(int windowIndex, int flag);

    void onWindowReplay(int windowIndex);

    void onWindowStopped(int windowIndex, String message);

    void onWindowError(int windowIndex, String message);

    void onWindowChanged(int windowIndex);

    void onWindowControl(int windowIndex, ControlType type);

    void onMessage(String message, int arg);
}
