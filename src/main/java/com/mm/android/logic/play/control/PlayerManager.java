package com.mm.android.logic.play.control;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mm.Interface.IPlayWindow;
import com.mm.Interface.IWindowListener;
import com.mm.android.logic.buss.talk.TalkManager;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.ChannelManager;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.logic.params.TalkStopParams;
import com.mm.camera.DateTimeValue;
import com.mm.camera.WindowInfo;
import com.mm.uc.PlayWindow;

import java.util.Arrays;

/**
 * Base of the live (LivePreviewManager) and device-playback (PlaybackManager) engines: it listens
 * to a PlayWindow, keeps the toolbar layout and window states, and sends results to the screen's
 * handler as messages whose Bundle carries "num" (window) and "textName" (text).
 */
public abstract class PlayerManager implements IWindowListener {
    public enum TOOLBAR_IMAGE { EPTZ, RECORD, SPEED, TALK }

    public enum WIN_STATES { NORMAL, PLAYING, PROGRESS, REFRESH, REPLAY, OFFLINE, NONE }

    /** What the base tells a screen: the windows changed, or they may be replayed. */
    public interface PlayerListener {
        void onStateChanged(boolean changed);

        void onReplayStateChanged(boolean replay);
    }

    protected PlayWindow playWindow;
    protected Activity activity;
    protected Handler handler;
    protected boolean audioOpened;
    protected boolean autoReplay;
    private PlayerListener playerListener;
    private TOOLBAR_IMAGE[] toolbarImages = new TOOLBAR_IMAGE[0];

    public PlayerManager(Activity activity) {
        this.activity = activity;
    }

    public void setPlayWindow(PlayWindow window) {
        playWindow = window;
        window.setWindowListener(this);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setListener(PlayerListener listener) {
        playerListener = listener;
    }

    public void setToolbarImages(TOOLBAR_IMAGE[] images) {
        toolbarImages = images;
    }

    /** The toolbar position of an item, -1 when the toolbar has none. */
    public int getToolbarIndex(TOOLBAR_IMAGE image) {
        return Arrays.asList(toolbarImages).indexOf(image);
    }

    /** Shows a state on the window (kept as its "winState" tag, with its text as "winStateText"). */
    public void setWindowState(WIN_STATES state, int windowIndex, String text) {
        if (playWindow == null) return;
        playWindow.setWindowTag(windowIndex, "winState", state);
        playWindow.setWindowTag(windowIndex, "winStateText", text);
        playWindow.invalidate();
    }

    protected void sendMessage(int what, Bundle data) {
        if (handler == null) return;
        Message msg = handler.obtainMessage(what);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    protected void sendWindowMessage(int what, int windowIndex, String text) {
        Bundle b = new Bundle();
        b.putInt("num", windowIndex);
        b.putString("textName", text);
        sendMessage(what, b);
    }

    protected void sendTargetMessage(int what, int windowIndex, String text, int targetIndex) {
        Bundle b = new Bundle();
        b.putInt("num", windowIndex);
        b.putString("textName", text);
        b.putInt("target", targetIndex);
        sendMessage(what, b);
    }

    public void selectWindow(int windowIndex) {
        playWindow.selectWindow(windowIndex);
    }

    /** Clears the toolbar highlights of a window. */
    public void resetWindow(int windowIndex) {
        for (int i = 0; i < toolbarImages.length; i++) {
            playWindow.stopFlash(windowIndex, i, IPlayWindow.FlashMode.Normal);
        }
    }

    /** Drops every window's playback source, so the windows show live video again. */
    public void resetPlayback() {
        for (Integer i : playWindow.getAllCameras().keySet()) {
            playWindow.setPlaybackInfo(i, 10000, null);
        }
    }

    /** Writes a snapshot of the window to path; true when written. */
    public boolean takeSnapshot(int windowIndex, String path, boolean notify) {
        boolean ok = playWindow.snapShot(windowIndex, path) == 1;
        if (notify) sendWindowMessage(ok ? 106 : 107, windowIndex, path);
        return ok;
    }

    /** Turns the window's sound on or off; the choice is kept for windows that start later. */
    public void toggleSound(int windowIndex) {
        audioOpened = !playWindow.isAudioOn(windowIndex);
        if (audioOpened) {
            playWindow.openAudio(windowIndex);
        } else {
            playWindow.stopAudio(windowIndex);
        }
    }

    public void stopAllTalk() {
        TalkManager.getInstance().stopTalk(new TalkStopParams());
    }

    /** Whether the window's digital zoom (EPTZ) is on. */
    public boolean isPtzEnabled(int windowIndex) {
        return Boolean.TRUE.equals(playWindow.getWindowTag(windowIndex, TOOLBAR_IMAGE.EPTZ));
    }

    /** Whether the selected window's device can turn (PTZ ability). */
    public boolean isPtzAvailable() {
        Device device = getDevice(playWindow.getSelectedWindowIndex());
        return device != null && device.getAbilityString() != null && device.getAbilityString().contains("PTZ");
    }

    public Channel getChannel(int windowIndex) {
        WindowInfo info = playWindow.getWindowInfo(windowIndex);
        return info == null ? null : findChannel(info);
    }

    public Device getDevice(int windowIndex) {
        WindowInfo info = playWindow.getWindowInfo(windowIndex);
        return info == null || info.deviceKey == null ? null : DeviceManager.getInstance().getDeviceBySN(info.deviceKey.deviceSN);
    }

    public Channel findChannel(WindowInfo info) {
        return info.deviceKey == null ? null : ChannelManager.getInstance().getChannel(info.deviceKey.deviceSN, info.channelNum);
    }

    protected void notifyReplayState(boolean replay) {
        if (playerListener != null) playerListener.onReplayStateChanged(replay);
    }

    protected void notifyStateChanged(boolean changed) {
        if (playerListener != null) playerListener.onStateChanged(changed);
    }

    /** Stops every window and shows them normal. */
    public void refreshWindows() {
        if (playWindow == null) return;
        playWindow.closeAll();
        for (Integer i : playWindow.getAllCameras().keySet()) {
            setWindowState(WIN_STATES.NORMAL, i, null);
        }
    }

    public void release() {
        if (playWindow != null) playWindow.setWindowListener(null);
        playerListener = null;
    }

    public void destroy() {
        if (playWindow != null) playWindow.closeAll();
        release();
        playWindow = null;
        handler = null;
    }

    public void onDeviceEvent(String deviceSN, int event) {
    }

    // ---- window callbacks: states that both engines show

    @Override
    public void onPlayerResult(int windowIndex, int code, int type) {
    }

    @Override
    public void onPlayerStatus(int windowIndex, int proto, int status, int value) {
    }

    @Override
    public void onFrameReady(int windowIndex) {
    }

    @Override
    public void onPlayProgress(int windowIndex) {
        setWindowState(WIN_STATES.PROGRESS, windowIndex, null);
    }

    @Override
    public void onStreamInfo(int windowIndex, int status) {
    }

    @Override
    public void onPlaybackEnded(int windowIndex) {
        setWindowState(WIN_STATES.REPLAY, windowIndex, null);
    }

    @Override
    public void onTimeUpdate(int windowIndex, DateTimeValue time) {
    }

    @Override
    public void onWindowEvent(int windowIndex, int flag) {
    }

    @Override
    public void onWindowReplay(int windowIndex) {
        setWindowState(WIN_STATES.REPLAY, windowIndex, null);
    }

    @Override
    public void onWindowStopped(int windowIndex, String message) {
        setWindowState(WIN_STATES.NORMAL, windowIndex, message);
    }

    @Override
    public void onWindowError(int windowIndex, String message) {
        setWindowState(WIN_STATES.REFRESH, windowIndex, message);
        sendWindowMessage(103, windowIndex, message);
    }

    @Override
    public void onWindowChanged(int windowIndex) {
    }

    @Override
    public void onWindowControl(int windowIndex, ControlType type) {
        if (type == ControlType.Control_Reflash || type == ControlType.Control_Replay) {
            playWindow.focusWindow(windowIndex);
        }
    }

    @Override
    public void onMessage(String message, int arg) {
    }
}
