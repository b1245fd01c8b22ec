package com.mm.android.player;

import android.app.Activity;
import android.os.Handler;

import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.mm.android.easy4ip.devices.play.controller.DeviceController;
import com.mm.android.easy4ip.devices.play.controller.TalkController;
import com.mm.android.easy4ip.share.AppConstant;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.logic.play.control.PlayerManager;
import com.mm.android.logic.play.control.playback.PlaybackCell;
import com.mm.android.logic.play.control.playback.PlaybackManager;
import com.mm.android.logic.play.control.preview.LivePreviewManager;
import com.mm.android.logic.utility.StorageUtils;
import com.mm.android.logic.utility.TimeUtil;
import com.mm.camera.DeviceKey;
import com.mm.camera.PlaybackInfo;
import com.mm.player.CloudPlayParam;
import com.mm.uc.PlayWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The play screen's engine: the device and channels shown, the screen's mode, and the two engines
 * over its PlayWindow, the live one (LivePreviewManager) and the SD-card one (PlaybackManager).
 * The window reports to the screen's presenter, which passes each report on to the engine of the
 * mode (see {@link #getWindowEngine()}).
 */
public class PlayEngine implements PlayerController {
    private final PlayWindow playWindow;
    private final LivePreviewManager previewManager;
    private final PlaybackManager playbackManager;
    private DeviceController deviceController;
    private TalkController talkController;
    private Handler handler;
    private Channel channel;
    private List<Channel> channels = new ArrayList<Channel>();
    private int playMode = AppConstant.PLAY_MODE_PREVIEW;

    public PlayEngine(Activity activity, PlayWindow playWindow) {
        this.playWindow = playWindow;
        playbackManager = new PlaybackManager(activity);
        playbackManager.setPlayWindow(playWindow);
        previewManager = new LivePreviewManager(activity);
        previewManager.setPlayWindow(playWindow);
        // Each live channel's first frame becomes its cover picture (SN_channel.jpg).
        previewManager.setSnapshotPath(new File(StorageUtils.getCoverDir()).getPath() + File.separator);
    }

    public void setControllers(DeviceController deviceController, TalkController talkController) {
        this.deviceController = deviceController;
        this.talkController = talkController;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
        previewManager.setHandler(handler);
        playbackManager.setHandler(handler);
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    public LivePreviewManager getPreviewManager() {
        return previewManager;
    }

    @Override
    public PlaybackManager getPlayerManager() {
        return playbackManager;
    }

    /** The engine the window's reports go to: the live one in preview, else the SD-card one. */
    public PlayerManager getWindowEngine() {
        return playMode == AppConstant.PLAY_MODE_PREVIEW ? previewManager : playbackManager;
    }

    @Override
    public PlayWindow getPlayWindow() {
        return playWindow;
    }

    public DeviceController getDeviceController() {
        return deviceController;
    }

    public TalkController getTalkState() {
        return talkController;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    @Override
    public Channel getChannel() {
        return channel;
    }

    public void setChannels(List<Channel> channels) {
        this.channels = channels;
    }

    public List<Channel> getChannelList() {
        return channels;
    }

    @Override
    public Device getDevice() {
        return channel == null ? null : DeviceManager.getInstance().getDeviceBySN(channel.getDeviceSN());
    }

    public int getDeviceType() {
        Device device = getDevice();
        return device == null ? -1 : device.getDeviceType();
    }

    /** Sets the mode and gives the device SDK's messages to the engine of that mode. */
    public void setPlayMode(int playMode) {
        this.playMode = playMode;
        if (playMode == AppConstant.PLAY_MODE_PREVIEW) {
            previewManager.registerDvrCallback();
        } else {
            playbackManager.register();
        }
    }

    @Override
    public int getPlayMode() {
        return playMode;
    }

    /** Turns the selected window's sound on or off. */
    public void setSoundEnabled(boolean enabled) {
        int index = playWindow.getSelectedWindowIndex();
        if (enabled) {
            playWindow.openAudio(index);
        } else {
            playWindow.stopAudio(index);
        }
    }

    // The presenters report the played cell and the selected and failed windows; nothing on this
    // screen reads them back.
    @Override
    public void setCurrentCell(PlaybackCell cell) {
    }

    @Override
    public void setSelectedWindow(int windowIndex) {
    }

    @Override
    public void setFailedWindow(int windowIndex) {
    }

    @Override
    public void bindPlayWindow(PlaybackCell cell, CloudPlayParam param) {
        PlaybackInfo info = new PlaybackInfo();
        info.deviceKey = new DeviceKey();
        info.deviceKey.deviceSN = channel.getDeviceSN();
        info.channelNum = channel.getNum();
        info.streamType = 3;
        long begin = cell.getDayStart().getTime() / 1000L + cell.getCurrentOffset();
        info.startTime = begin;
        info.endTime = begin + duration(cell);
        playWindow.setPlayInfo(0, info);
        playWindow.setCloudParam(0, param);
        playWindow.setWindowTag(0, "winCell", cell);
        playWindow.selectWindow(0);
        playWindow.playAsync(0);
    }

    private static long duration(PlaybackCell cell) {
        NET_RECORDFILE_INFO file = cell.getRecordFiles().get(0);
        return TimeUtil.toSeconds(file.endtime) - TimeUtil.toSeconds(file.starttime);
    }

    public void release() {
        previewManager.destroy();
        playbackManager.destroy();
    }
}
