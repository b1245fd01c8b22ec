package com.mm.android.playmodule.callback;

import com.lorreno.videoview.VideoViewListener;
import com.mm.android.playmodule.ui.PlayProgressBar;

/**
 * What a file-playing screen hears from its controller besides the video view's events: the play
 * button, the file's range and position, readiness, the window closing, and the user on the time bar.
 */
public interface VideoControllerCallback extends VideoViewListener {
    /** The play button was tapped. */
    void onPlayResumed(int winId);

    /** The play button was tapped on a stopped window. */
    void onPlayStopped(int winId);

    /** 101 sound on, 100 off. */
    void onSoundSwitched(int sound);

    void onProgressChanged(int windowId, long currentTime);

    void onRangeChanged(int windowId, long startTime, long endTime);

    void onVideoLoaded(int winId);

    void onPlayReady(int winId);

    void onPlayReset(int winId);

    void onWindowClosed(int windowId);

    void onSeekDisabled(int windowId);

    void onSeekRequested(PlayProgressBar progressBar);

    void onSeekProgress(PlayProgressBar progressBar, int seekTime);

    void onSeekBarChanged(PlayProgressBar progressBar, int seekBarProgress);

    /** 0 back, 2 delete. */
    void onMoreActionSelected(int action);
}
