/*
 * Drives the live view by passing user actions to the play engine's preview manager and play
 * window, and by reflecting the engine's callbacks and messages back onto the PlayView.
 * startPreview registers this presenter as the window controller's callback before any video
 * starts. The stream switch, PTZ, snapshot and recording act on the play window's selected index.
 * Snapshot and recording file names come from the channel shown in that window. handleMessage
 * turns the engine's numeric message codes into window refreshes, tips and talk state.
 */
package com.mm.android.easy4ip.devices.play.presenter;

import android.os.Message;

import com.mm.android.easy4ip.devices.play.view.PlayView;
import com.mm.android.easy4ip.share.AppConstant;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.easy4ip.share.views.Rudder;
import com.mm.android.easy4ip.share.views.popwindow.DeviceListPop;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.play.control.preview.LivePreviewManager;
import com.mm.android.logic.play.control.preview.PreviewListener;
import com.mm.android.logic.utility.StorageUtils;
import com.mm.android.player.PlayEngine;
import com.mm.android.qcw1000.R;
import com.mm.camera.WindowInfo;
import com.mm.uc.Direction;
import com.mm.uc.PlayWindow;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The live view: starts and stops the channels' video, split, stream, PTZ, snapshots and recordings, and shows the live engine's results. */
public class PreviewPresenter implements PreviewListener, Rudder.RudderListener, DeviceListPop.OnChannelListener {
    /**
     * Order of the split cycle: switchSplit moves to the entry after the current one and wraps
     * back to the first.
     */
    private static final int[] SPLITS = {1, 4, 9, 16};
    /** By Direction: Up, Down, Left, Right, Left_up, Left_down, Right_up, Right_down, none. */
    private static final int[] PTZ_COMMANDS = {0, 1, 2, 3, 32, 34, 33, 35, -1};
    private final PlayView view;
    private final PlayEngine engine;

    PreviewPresenter(PlayView view, PlayEngine engine) {
        this.view = view;
        this.engine = engine;
    }

    /**
     * Asks the engine for its preview manager on every call instead of keeping a copy.
     */
    private LivePreviewManager live() {
        return engine.getPreviewManager();
    }

    /** Gives each channel of a multi-channel device its window (the page shown plays), else plays the chosen channel. */
    public void startPreview() {
        // Registered before playing, so the window controller's callbacks reach this presenter
        // from the first window opened.
        engine.getDeviceController().getWindowController().setCallback(this);
        // With several channels, the whole list goes to startPreviewAll; a single channel always
        // plays in window 0.
        if (engine.getChannelList().size() > 1) {
            live().startPreviewAll(engine.getChannelList());
        } else {
            live().startPreview(engine.getChannel(), 0);
        }
    }

    /** Plays the channel the channel list picked in the selected window. */
    private void previewChannel(Channel channel) {
        engine.setChannel(channel);
        // Restarts in the selected window rather than window 0, so the picked channel replaces
        // whatever that window showed.
        live().restartPreview(channel, engine.getPlayWindow().getSelectedWindowIndex());
        view.setTitle(channel.getName());
    }

    public void stopPreview() {
        // Talk is stopped and the pending window's playback closed before every window is closed.
        live().stopTalk(true);
        live().closePlayback(live().getPendingWindow(), false);
        engine.getPlayWindow().closeAll();
    }

    /**
     * Stopping the stream is the same as stopping the whole preview.
     */
    public void stopStream() {
        stopPreview();
    }

    public void resumePreview() {
        // Only refreshes the windows already set up; nothing is restarted.
        engine.getPlayWindow().refreshAll();
    }

    /** The selected window's source (its stream type). */
    public WindowInfo getStreamState() {
        WindowInfo info = engine.getPlayWindow().getWindowInfo(engine.getPlayWindow().getSelectedWindowIndex());
        // An empty WindowInfo stands in for a missing one, so callers can read a stream type
        // without a null check.
        return info == null ? new WindowInfo() : info;
    }

    /** Main stream (0) to sub stream (1) and back, on the selected window. */
    public void switchStream() {
        PlayWindow window = engine.getPlayWindow();
        int index = window.getSelectedWindowIndex();
        WindowInfo info = window.getWindowInfo(index);
        // A selected window with no info is left alone: no reopen and no icon update.
        if (info == null) {
            return;
        }
        // 0 becomes 1 and every other value becomes 0; the window is then reopened and its icon
        // updated for the same index.
        info.setStreamType(info.getStreamType() == 0 ? 1 : 0);
        window.reopenWindow(index);
        view.updateStreamIcon(index);
    }

    /** 1, 4, 9, 16 windows in turn; a multi-channel device plays its channels on the page shown. */
    public void switchSplit() {
        int split = engine.getPlayWindow().getSplitNumber();
        int next = SPLITS[0];
        // The loop stops before the last entry, so 16 never matches and next stays 1. Trace: split
        // 4 matches at i=1, giving 9; split 16 gives 1. A split not in the list, such as 6, also
        // gives 1.
        for (int i = 0; i < SPLITS.length - 1; i++) {
            if (SPLITS[i] == split) {
                next = SPLITS[i + 1];
            }
        }
        view.setSplitMode(next);
        // Only a multi-channel device at more than one window restarts all channels. A single
        // window, or a single-channel device, just refreshes the windows of the current page for
        // the new split.
        if (engine.getChannelList().size() > 1 && next > 1) {
            live().startPreviewAll(engine.getChannelList());
        } else {
            live().refreshWindows(next, engine.getPlayWindow().getCurrentPage());
        }
    }

    /** The PTZ pad moved: the camera turns that way (device PTZ commands: up 0, down 1, left 2, right 3, diagonals 32-35). */
    @Override
    public void onRudderMove(int type, Direction direction) {
        // The ordinal indexes PTZ_COMMANDS, so the array order must follow Direction's
        // declaration. The last entry, -1, sends no command.
        int command = PTZ_COMMANDS[direction.ordinal()];
        if (command >= 0) {
            live().controlPtzAsync(engine.getPlayWindow().getSelectedWindowIndex(), command, (byte) 0, (byte) 4);
        }
    }

    @Override
    public List<Channel> getPreviewChannels() {
        return engine.getChannelList();
    }

    @Override
    public void onChannelSelected(int index) {
        // The popup's index goes straight into the engine's channel list, which works because
        // getPreviewChannels hands the popup that same list.
        previewChannel(engine.getChannelList().get(index));
        view.dismissDeviceListPop();
    }

    private String localFile(String ext) {
        int index = engine.getPlayWindow().getSelectedWindowIndex();
        Channel channel = live().getChannel(index);
        // Second-resolution timestamp in the US locale. Two files with the same extension from the
        // same window within one second get the same name.
        String name = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        // Builds dir + timestamp + "_" + deviceSN + "_" + channel number + extension; with no
        // channel in the window, nothing follows the underscore.
        return StorageUtils.getLocalFileDir() + name + "_" + (channel == null ? "" : channel.getDeviceSN() + "_" + channel.getNum()) + ext;
    }

    /** A picture of the selected window, kept with the local files. */
    public void snapshot() {
        live().takeSnapshot(engine.getPlayWindow().getSelectedWindowIndex(), localFile(".jpg"), true);
    }

    /** Starts or ends a recording of the selected window, kept with the local files. */
    public void toggleRecord() {
        PlayWindow window = engine.getPlayWindow();
        int index = window.getSelectedWindowIndex();
        // A running recording is stopped and reported as saved.
        if (window.isRecording(index)) {
            window.stopRecord(index);
            view.showErrorTip(R.string.play_record_saved);
        } else if (window.startRecord(index, localFile(".mp4")) != 1) {
            view.showErrorTip(R.string.play_record_failed);
        }
        // The window is redrawn as playing whether the recording started, stopped or failed.
        live().showPlayingWindow(index);
    }

    /** The live engine's messages (102 playing, 103 failed, 104/105 instant playback, 106/107 snapshot, 123/127 errors, 126 talk lost). */
    public void handleMessage(Message msg) {
        // num is the window index the message concerns; textName is the text shown for failures
        // and errors.
        int num = msg.getData().getInt("num");
        String text = msg.getData().getString("textName");
        switch (msg.what) {
            // Playing and instant playback are handled alike: the window shows its video, its
            // controls refresh, and snapshot and record are enabled.
            case 102:
            case 104:
                live().showPlayingWindow(num);
                view.refreshWindowControls(num);
                view.setSnapshotRecordEnabled(true);
                break;
            // On failure the window shows its refresh state, is deselected, and the engine's text
            // is shown.
            case 103:
            case 105:
                live().showRefreshWindow(num);
                view.updateWindowSelection(num, false);
                view.showMessage(text);
                break;
            case 106:
                view.showErrorTip(R.string.play_snapshot_saved);
                break;
            case 107:
                view.showErrorTip(R.string.play_snapshot_failed);
                break;
            case 123:
            case 127:
                view.showMessage(text);
                break;
            case 126:
                view.setTalkSelected(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLayoutChanged(int splitNumber, boolean subStream) {
        // Both arguments are ignored; only the page indicator is redrawn.
        view.updatePageIndicator();
    }

    @Override
    public void onRefreshState(boolean subStream) {
        // Refreshes the selected window's controls, whichever window caused the refresh.
        view.refreshWindowControls(engine.getPlayWindow().getSelectedWindowIndex());
    }

    @Override
    public void onProgress(int windowIndex) {
    }

    @Override
    public void onFrameReady(int windowIndex) {
    }

    @Override
    public void onStreamInfo(int windowIndex, int status) {
    }

    @Override
    public void onWindowEvent(int windowIndex, int flag) {
    }

    @Override
    public void onPlaybackChanged(boolean playback, int windowIndex) {
        // The window is marked selected only when it is not in playback.
        view.updateWindowSelection(windowIndex, !playback);
    }

    @Override
    public void onDeviceStateChanged(String deviceSN, int event) {
    }

    @Override
    public void onCallStarted(long loginHandle) {
        // The engine's talk flag is set before the talk button is shown as selected.
        engine.getTalkState().setTalking(true);
        view.setTalkSelected(true);
    }

    @Override
    public void onCallStopped(long loginHandle) {
        // A stopped call takes the hang-up path, so it too can close the page.
        onHangUp();
    }

    /** The door station hung up: talk ends and the page closes. */
    @Override
    public void onHangUp() {
        engine.getTalkState().setTalking(false);
        view.setTalkSelected(false);
        // The page closes only in preview mode, with exactly one channel, on a device CommonHelper
        // reports as a doorbell.
        if (engine.getPlayMode() == AppConstant.PLAY_MODE_PREVIEW && engine.getChannelList().size() == 1
                && CommonHelper.isDoorbell(engine.getDevice())) {
            view.closePage();
        }
    }

    @Override
    public void onStateChanged(boolean changed) {
        // The argument is ignored; only the page indicator is redrawn.
        view.updatePageIndicator();
    }

    @Override
    public void onReplayStateChanged(boolean replay) {
    }
}
