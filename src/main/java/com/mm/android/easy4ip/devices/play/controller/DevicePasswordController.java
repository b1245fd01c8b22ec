package com.mm.android.easy4ip.devices.play.controller;

import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.play.control.preview.LivePreviewManager;
import com.mm.android.logic.play.control.preview.PreviewListener;
import com.mm.android.player.PlayEngine;
import com.mm.camera.WindowInfo;
import com.mm.uc.PlayWindow;

/**
 * The live windows' controller: their stream, sound and play state, who hears the live engine,
 * and a replay, also with the device's new password.
 */
public class DevicePasswordController {
    private final PlayEngine engine;

    public DevicePasswordController(PlayEngine engine) {
        this.engine = engine;
    }

    /** Who hears the live engine's reports (null: nobody, e.g. while the mode changes). */
    public void setCallback(PreviewListener callback) {
        engine.getPreviewManager().setListener(callback);
    }

    private WindowInfo info(int windowIndex) {
        return engine.getPlayWindow().getWindowInfo(windowIndex);
    }

    /** The main stream (type 0) is the HD one. */
    public boolean isHdStream(int windowIndex) {
        WindowInfo info = info(windowIndex);
        return info != null && info.getStreamType() == 0;
    }

    public boolean isSoundOn(int windowIndex) {
        return engine.getPlayWindow().isAudioOn(windowIndex);
    }

    public boolean isPlaying(int windowIndex) {
        return engine.getPlayWindow().getWindowState(windowIndex) == 0;
    }

    public boolean isGatewayChannel(int windowIndex) {
        return CommonHelper.isDeviceTypeG(engine.getPreviewManager().getDevice(windowIndex));
    }

    /** A gateway channel's stream: 0 adaptive, 1 clear, -1 neither. */
    public int getGatewayStreamType(int windowIndex) {
        WindowInfo info = info(windowIndex);
        return info != null && (info.getStreamType() == 0 || info.getStreamType() == 1) ? info.getStreamType() : -1;
    }

    /** Plays the selected window again (e.g. once its device is logged in). */
    public void replay() {
        PlayWindow window = engine.getPlayWindow();
        int index = window.getSelectedWindowIndex();
        if (window.isWindowOccupied(index)) {
            window.reopenWindow(index);
        }
    }

    /** The device's password changed: the selected live window opens again with it. */
    public void refreshPassword() {
        LivePreviewManager live = engine.getPreviewManager();
        int index = engine.getPlayWindow().getSelectedWindowIndex();
        Channel channel = live.getChannel(index);
        if (channel != null) {
            live.restartPreview(channel, index);
        }
    }
}
