package com.mm.android.playmodule.controller;

import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.VideoViewListener;
import com.mm.android.playmodule.ui.PlayProgressBar;
import com.mm.android.playmodule.ui.ProgressHost;
import com.mm.android.playmodule.ui.RecordProgressBar;

/**
 * The controller of a record-playing screen: a window that may play only when prepared, whose
 * play button may be disabled or turned into a retry after a network error, and whose time bars
 * report the user's seeking to the subclass.
 */
public abstract class PlaybackPresenter extends VideoController implements RecordProgressBar.RecordProgressListener {
    private boolean retry;

    protected PlaybackPresenter(LCVideoView videoView, VideoViewListener listener) {
        super(videoView, listener);
    }

    /** The time bars whose seeking this controller hears. */
    public void attachProgressBars(PlayProgressBar... bars) {
        for (PlayProgressBar bar : bars) {
            bar.setRecordProgressBarListener(this);
        }
    }

    public void setPlaybackControlsEnabled(int winId, boolean enabled) {
        setControlsEnabled(winId, enabled);
    }

    /** The window's source is set: it may play. */
    public void preparePlay(int winId) {
        videoView.putSerializableProperty(winId, "lc.player.property.CAN_PLAY", true);
        refreshView(winId);
    }

    /** No network: the play button retries. */
    public void showNetworkError(int winId) {
        retry = true;
        showPlayButton(winId);
    }

    @Override
    protected void onPlayButtonClicked(int winId) {
        if (retry) {
            retry = false;
            listener.onPlayStateRetry(winId);
        } else {
            super.onPlayButtonClicked(winId);
        }
    }

    @Override
    public void onStartTimeChanged(ProgressHost host, String startTime) {
    }

    @Override
    public void onEndTimeChanged(ProgressHost host, String endTime) {
    }
}
