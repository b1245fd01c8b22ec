package com.mm.android.playmodule.controller;

import com.lorreno.videoview.LCVideoView;
import com.mm.android.mobilecommon.entity.UniChannelInfo;
import com.mm.android.mobilecommon.entity.UniDeviceInfo;

/** Plays one channel live in a screen's video view (window 0). */
public interface PlayController {
    /** Sets up the player library. */
    void init();

    /** The channel (of device) that the view's window 0 plays. */
    void setPlayInfo(UniChannelInfo channel, UniDeviceInfo device, LCVideoView videoView);

    /** Ties the view to the screen; singleWindow shows one window only, selectFirst selects it. */
    void bindVideoView(LCVideoView videoView, PlayCallback callback, boolean singleWindow, boolean selectFirst);

    /** Plays window 0 if the screen allows it (restart: stops it first); keepPlaying: leaves a playing window alone. */
    void startPlay(LCVideoView videoView, boolean restart, boolean keepPlaying);

    void refreshPlayWindow(PlayCallback callback, int videoViewId, boolean selected);

    /** Plays the encrypted stream of the window again with the key the user gave. */
    void playWithEncryptKey(LCVideoView videoView, int videoViewId, UniDeviceInfo device, UniChannelInfo channel, String key);
}
