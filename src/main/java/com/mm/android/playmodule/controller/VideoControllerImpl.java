/*
 * Reports a local file's playback to its VideoControllerCallback on top of the common events that
 * VideoController forwards. Readiness, position, range, close and reset arrive through the
 * overridden window events. The play button is decided by the window's state rather than by the
 * retry flag, and the time bars are reported as seek requests and progress. The first onBegin is
 * also reported as the file having loaded.
 */
package com.mm.android.playmodule.controller;

import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PlayState;
import com.mm.android.playmodule.callback.VideoControllerCallback;
import com.mm.android.playmodule.ui.PlayProgressBar;
import com.mm.android.playmodule.ui.ProgressHost;

/**
 * The controller of a local file's playback: tells its screen when the file is loaded and ready,
 * its range and position, when the window closes or starts over, and what the user does on the
 * play button and the time bars.
 */
public class VideoControllerImpl extends PlaybackPresenter {
    private final VideoControllerCallback callback;
    /**
     * Stays true for the controller's life, so onVideoLoaded is reported once; each later start
     * reports only onPlayReady.
     */
    private boolean loaded;

    public VideoControllerImpl(LCVideoView videoView, VideoControllerCallback callback) {
        super(videoView, callback);
        this.callback = callback;
    }

    @Override
    protected void onPlayButtonClicked(int winId) {
        PlayState state = videoView.getPlayState(winId);
        // A window with no state, stopped or finished, gets onPlayStopped. A window that is
        // playing, paused or loading gets onPlayResumed. PlaybackPresenter's retry path is never
        // used here.
        if (state == null || state == PlayState.STOPPED || state == PlayState.FINISHED) {
            callback.onPlayStopped(winId);
        } else {
            callback.onPlayResumed(winId);
        }
    }

    /** The title's buttons are the file screen's menu (0 back, 2 delete). */
    @Override
    public void onTitleAction(int position) {
        callback.onMoreActionSelected(position);
    }

    @Override
    protected void onPauseOrResumed(int winId) {
        // Replaces the base report, so the callback hears onPlayStateChanged rather than
        // onPlayerStateChanged.
        callback.onPlayStateChanged(winId);
    }

    @Override
    public void onBegin(int winId) {
        super.onBegin(winId);
        if (!loaded) {
            loaded = true;
            callback.onVideoLoaded(winId);
        }
        callback.onPlayReady(winId);
    }

    @Override
    public void onSoundChanged(int winId) {
        super.onSoundChanged(winId);
        // The sound state is read after the base forward. For example, a window whose sound is
        // open reports 101, and one whose sound is closed reports 100.
        callback.onSoundSwitched(videoView.isSoundOpened(winId) ? 101 : 100);
    }

    @Override
    public void onPlayTime(int winId, long time) {
        super.onPlayTime(winId, time);
        callback.onProgressChanged(winId, time);
    }

    @Override
    public void onFileTime(int winId, long begin, long end) {
        callback.onRangeChanged(winId, begin, end);
    }

    @Override
    public void onFinished(int winId) {
        // The base updates the cover and reports the state first; then the window is reported
        // closed and the playback reset, in that order.
        super.onFinished(winId);
        callback.onWindowClosed(winId);
        callback.onPlayReset(winId);
    }

    @Override
    public void onStopped(int winId) {
        super.onStopped(winId);
        callback.onWindowClosed(winId);
    }

    @Override
    public void onError(int winId, String code, int type) {
        super.onError(winId, code, type);
        // After the error has been reported, seeking is turned off for the window.
        callback.onSeekDisabled(winId);
    }

    @Override
    public void onTrackingStart(ProgressHost host) {
        // The host is cast to PlayProgressBar, which holds for bars registered through
        // attachProgressBars, since that method takes only PlayProgressBar.
        callback.onSeekRequested((PlayProgressBar) host);
    }

    @Override
    public void onProgressChanging(ProgressHost host, int progress) {
        // Reports each move while the user drags; onProgressChanged below reports the final
        // position.
        callback.onSeekBarChanged((PlayProgressBar) host, progress);
    }

    @Override
    public void onTrackingStop(ProgressHost host) {
    }

    @Override
    public void onProgressChanged(ProgressHost host, int progress) {
        callback.onSeekProgress((PlayProgressBar) host, progress);
    }
}
