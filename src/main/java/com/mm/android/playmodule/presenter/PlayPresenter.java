package com.mm.android.playmodule.presenter;

import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PlayState;
import com.mm.android.playmodule.controller.PlayCallback;
import com.mm.android.playmodule.controller.base.MediaPlayView;

/**
 * The live player's controller: tells the screen (callback) when a window plays, fails, is paused,
 * resumed or stopped, when its key is refused, and when the user asks to play again.
 */
public class PlayPresenter extends BasePlayPresenter {
    private final MediaPlayView view;
    private final PlayCallback callback;
    private int selectedWinId = -1;

    public PlayPresenter(LCVideoView videoView, MediaPlayView view, PlayCallback callback) {
        super(videoView, callback.getPlayerListener());
        this.view = view;
        this.callback = callback;
    }

    /** The window is ready to play: its cover and play button as its state asks. */
    public void resetPlayState(int winId) {
        setControlsEnabled(winId, true);
    }

    /** The channel is offline: the cover stays, without the play button. */
    public void showOfflineState(int winId) {
        setControlsEnabled(winId, false);
    }

    @Override
    protected void onPlayButtonClicked(int winId) {
        if (view.isActivityAlive()) {
            callback.onRetryPlay(winId);
        }
    }

    @Override
    protected void onCoverClicked(int winId) {
        if (view.isActivityAlive() && videoView.getPlayState(winId) != PlayState.PLAYING) {
            callback.onRefreshChannel(winId);
        }
    }

    @Override
    public void onBegin(int winId) {
        super.onBegin(winId);
        if (view.isActivityAlive()) {
            callback.onPlaySuccess(winId);
        }
    }

    @Override
    public void onError(int winId, String code, int type) {
        super.onError(winId, code, type);
        if (view.isActivityAlive()) {
            callback.onPlayError(winId, code, type);
        }
    }

    @Override
    public void onStopped(int winId) {
        super.onStopped(winId);
        if (view.isActivityAlive()) {
            callback.onPlayerStopped(winId);
        }
    }

    @Override
    public void onPauseOrResume(int winId) {
        super.onPauseOrResume(winId);
        if (!view.isActivityAlive()) {
            return;
        }
        if (videoView.getPlayState(winId) == PlayState.PAUSE) {
            callback.onPlayerPaused(winId);
        } else {
            callback.onPlayerResumed(winId);
        }
    }

    @Override
    public void onAuthChanged(int winId, boolean rtspAuthFailed) {
        super.onAuthChanged(winId, rtspAuthFailed);
        if (rtspAuthFailed && view.isActivityAlive()) {
            callback.onAuthFailed(winId, true);
        }
    }

    @Override
    public void onWindowSelected(int winId, float x, float y) {
        if (selectedWinId >= 0 && selectedWinId != winId && view.isActivityAlive()) {
            callback.onWindowDeselected(selectedWinId);
        }
        selectedWinId = winId;
        super.onWindowSelected(winId, x, y);
    }
}
