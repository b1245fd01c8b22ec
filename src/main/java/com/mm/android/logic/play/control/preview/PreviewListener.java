package com.mm.android.logic.play.control.preview;

import com.mm.android.logic.play.control.PlayerManager;

/** What LivePreviewManager tells the live screen: layout, refresh, frames, instant playback, devices and door calls. */
public interface PreviewListener extends PlayerManager.PlayerListener {
    void onLayoutChanged(int splitNumber, boolean subStream);

    void onRefreshState(boolean subStream);

    void onProgress(int windowIndex);

    void onFrameReady(int windowIndex);

    void onStreamInfo(int windowIndex, int status);

    void onWindowEvent(int windowIndex, int flag);

    void onPlaybackChanged(boolean playback, int windowIndex);

    void onDeviceStateChanged(String deviceSN, int event);

    void onCallStarted(long loginHandle);

    void onCallStopped(long loginHandle);

    void onHangUp();
}
