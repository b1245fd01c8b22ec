package com.mm.android.playmodule.controller;

import com.lorreno.videoview.VideoViewListener;

/** What a live player screen hears from its PlayPresenter and PlayController about its windows. */
public interface PlayCallback {
    /** The listener the presenter reports the video view's window events to. */
    VideoViewListener getPlayerListener();

    void onPlaySuccess(int videoViewId);

    void onPlayError(int videoViewId, String errorMessage, int errno);

    /** The stream's key was refused; cleanPlaying: the window stopped playing. */
    void onAuthFailed(int videoViewId, boolean cleanPlaying);

    void onPlayerPaused(int videoViewId);

    /** The window is about to play (again): the screen decides whether it may. */
    void onPlayerResumed(int videoViewId);

    void onPlayerStopped(int videoViewId);

    /** The user asked to play the window again. */
    void onRetryPlay(int videoViewId);

    /** The user tapped the cover of a window that stopped: reload its channel, then play. */
    void onRefreshChannel(int videoViewId);

    void onWindowDeselected(int videoViewId);

    /** Closes the tips shown over the player. */
    void dismissPlayTips();
}
