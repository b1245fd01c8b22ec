/*
 * Plays one channel in window 0 of a video view and keeps it there across stops. setPlayInfo
 * builds the PlayerBridge and adds it to window 0, and bindVideoView stores the screen's callback.
 * startPlay needs both of those: it puts the bridge back if the window has lost it, tells the
 * callback, and plays only when the view's CAN_PLAY property is true. onDestroy drops the
 * callback, so startPlay does nothing after it. playWithEncryptKey restarts a window with a new
 * key.
 */
package com.mm.android.playmodule.menu;

import android.support.v4.app.Fragment;

import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PlayState;
import com.lorreno.videoview.PlayerBridge;
import com.lorreno.videoview.PlayerSource;
import com.mm.android.mobilecommon.entity.UniChannelInfo;
import com.mm.android.mobilecommon.entity.UniDeviceInfo;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.playmodule.controller.PlayCallback;
import com.mm.android.playmodule.controller.PlayController;

/**
 * Runs the live player of a screen (fragment, named page in the log): its channel goes into window
 * 0 as a PlayerBridge over the cloud/P2P, and plays when the screen's callback lets it
 * ("lc.player.property.CAN_PLAY").
 */
public class CommonPlayerMenu implements PlayerMenu, PlayController {
    private static final String CAN_PLAY = "lc.player.property.CAN_PLAY";
    private final Fragment fragment;
    private final String page;
    private PlayCallback callback;
    private PlayerBridge bridge;

    public CommonPlayerMenu(Fragment fragment, String page) {
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public void init() {
        LCVideoView.initLibrary();
    }

    @Override
    public void setPlayInfo(UniChannelInfo channel, UniDeviceInfo device, LCVideoView videoView) {
        // With a null channel or device the old bridge stays, and startPlay keeps returning early
        // until a bridge is set here or by bindDevice.
        if (channel == null || device == null) {
            return;
        }
        bridge = new PlayerBridge(channel.getDeviceSnCode(), channel.getIndex(), 2, device.getSnCode(), null, null,
                channel.getEncrypt() == 1, false);
        videoView.addChannel(0, bridge);
    }

    /** The bridge (of device's channel) that the window plays: startPlay puts it back after a stop. */
    public void bindDevice(PlayerBridge bridge, UniDeviceInfo device) {
        this.bridge = bridge;
    }

    @Override
    public void bindVideoView(LCVideoView videoView, PlayCallback callback, boolean singleWindow, boolean selectFirst) {
        this.callback = callback;
        // maximizeOrResume toggles, so the checks stop it from shrinking a view that is already
        // maximized or has only one cell.
        if (singleWindow && videoView.getCurPageCellCount() > 1 && !videoView.isMaximized()) {
            videoView.maximizeOrResume();
        }
        videoView.setNeedSelectedPoint(!selectFirst);
    }

    @Override
    public void startPlay(LCVideoView videoView, boolean restart, boolean keepPlaying) {
        // A missing bridge or callback (bindVideoView not yet called, or onDestroy already called)
        // or a detached fragment ends the call with no player action.
        if (bridge == null || callback == null || !fragment.isAdded()) {
            return;
        }
        if (videoView.getPlayerSource(0) == null) {
            videoView.addChannel(0, bridge);
        }
        // With keepPlaying, a window that is already playing is left alone and the callback is not
        // told.
        if (keepPlaying && videoView.getPlayState(0) == PlayState.PLAYING) {
            return;
        }
        if (restart) {
            videoView.stopPlayer(0);
        }
        // The callback hears of the resume before the CAN_PLAY check, so it is told even when
        // nothing plays.
        callback.onPlayerResumed(0);
        if (videoView.getBooleanProperty(0, CAN_PLAY)) {
            LogUtils.debug(page, "play " + bridge.getDeviceId() + "/" + bridge.getChannel());
            videoView.play(0);
        }
    }

    @Override
    public void refreshPlayWindow(PlayCallback callback, int videoViewId, boolean selected) {
        if (!selected) {
            callback.dismissPlayTips();
        }
    }

    @Override
    public void playWithEncryptKey(LCVideoView videoView, int videoViewId, UniDeviceInfo device, UniChannelInfo channel, String key) {
        // Other source types are ignored. The key is stored first, and the stop and play that
        // follow make the player use it.
        PlayerSource source = videoView.getPlayerSource(videoViewId);
        if (source instanceof PlayerBridge) {
            ((PlayerBridge) source).setParam(key);
            videoView.stopPlayer(videoViewId);
            videoView.play(videoViewId);
        }
    }

    @Override
    public void onDestroy() {
        callback = null;
    }
}
