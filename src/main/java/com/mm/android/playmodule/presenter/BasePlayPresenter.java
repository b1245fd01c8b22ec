package com.mm.android.playmodule.presenter;

import android.widget.Toast;

import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.VideoViewListener;
import com.mm.android.playmodule.controller.VideoController;

/** A player screen's controller that also shows why a window cannot play. */
public abstract class BasePlayPresenter extends VideoController {
    protected BasePlayPresenter(LCVideoView videoView, VideoViewListener listener) {
        super(videoView, listener);
    }

    /** The window may not play: its cover stays without the play button. */
    public void showCannotPlayState(int winId) {
        setControlsEnabled(winId, false);
    }

    /** The window stopped with an error: its message, and the play button to try again. */
    public void showErrorTip(int winId, String message) {
        Toast.makeText(videoView.getContext(), message, Toast.LENGTH_SHORT).show();
        setControlsEnabled(winId, true);
    }
}
