/*
 * Central presenter of the play screen: it builds the four sub-presenters over one shared
 * PlayEngine, routes button clicks by view id, and relays each window report first to the engine's
 * window engine, then to the view or the list presenter. The receiver of handler messages, play
 * and sound clicks and window reports is chosen on every call from the mode field and the fragment
 * now shown; nothing is cached. Live sharing is a round trip: the live button or a popup choice
 * calls the live service with shareHandler, and its reply updates liveShare and picks the next
 * popup.
 */
package com.mm.android.easy4ip.devices.play.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mm.Interface.IWindowListener;
import com.mm.android.common.baseclass.PresenterHandler;
import com.mm.android.easy4ip.devices.play.adapter.PlayStateListener;
import com.mm.android.easy4ip.devices.play.controller.DeviceController;
import com.mm.android.easy4ip.devices.play.controller.TalkController;
import com.mm.android.easy4ip.devices.play.view.CloudVideoAdapter;
import com.mm.android.easy4ip.devices.play.view.PlayDeviceView;
import com.mm.android.easy4ip.devices.play.view.PlayView;
import com.mm.android.easy4ip.share.AppConstant;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.easy4ip.share.views.popwindow.DevCodePopup;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.ChannelManager;
import com.mm.android.logic.db.Device;
import com.mm.android.mobilecommon.entity.UniPublicLiveInfo;
import com.mm.android.player.PlayEngine;
import com.mm.android.qcw1000.R;
import com.mm.camera.DateTimeValue;

import java.util.List;

/**
 * The play screen's presenter: its buttons, the window's reports (passed on to the engine of the
 * mode and to the shown list's presenter), the screen handler's messages, the mode, and the
 * presenters of the live view, the dates, the cloud list and the SD-card timeline; the live share
 * (its length, stop, and the link to Facebook or the clipboard) through the share popups.
 */
public class PlayPresenter implements View.OnClickListener, IWindowListener, PresenterHandler.Receiver, DevCodePopup.OnPopChoiceListener {
    private final PlayView view;
    private final PlayEngine engine;
    private final DeviceController deviceController;
    private final TalkController talkController;
    private final PreviewPresenter previewPresenter;
    private final CalendarPresenter calendarPresenter;
    private final RecordPresenter recordPresenter;
    private final DevicePlaybackPresenter devicePlaybackPresenter;
    /**
     * -1 until setMode is called; compared with AppConstant.PLAY_MODE_PREVIEW to tell live view
     * from playback.
     */
    private int mode = -1;
    /** The channel's live share as the cloud last told it; asking: the live button's query is pending. */
    private UniPublicLiveInfo liveShare;
    private boolean asking;
    /** The cloud's answers to the live share calls: what 1 the share, what 2 an error. */
    private final Handler shareHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Any what other than 1 is an error: a pending query is dropped and a failure tip is
            // shown, while liveShare keeps its last value.
            if (msg.what != 1) {
                asking = false;
                view.showErrorTip(R.string.play_share_failed);
                return;
            }
            liveShare = (UniPublicLiveInfo) msg.obj;
            // The expiry is in seconds, so the clock is divided by 1000: an expiry of 1000 against
            // a current 999 s counts as shared, against 1000 s it does not.
            boolean shared = liveShare.getPublicExpire() > System.currentTimeMillis() / 1000;
            // asking is true only for the reply to the live button's query: an active share offers
            // to reset its time, and no active share offers to set one.
            if (asking) {
                asking = false;
                if (shared) {
                    view.showResetShareTimePop(engine.getDevice().getId(), "");
                } else {
                    view.showSetShareTimePop();
                }
            } else if (shared) {
                view.showChooseSharePop(engine.getDevice().getId());
            } else {
                view.showErrorTip(R.string.play_share_stopped);
            }
        }
    };

    public PlayPresenter(PlayView view, PlayEngine engine, DeviceController deviceController, TalkController talkController) {
        this.view = view;
        this.engine = engine;
        this.deviceController = deviceController;
        this.talkController = talkController;
        // All sub-presenters share this engine; DevicePlaybackPresenter registers itself with the
        // engine's player manager as it is built.
        previewPresenter = new PreviewPresenter(view, engine);
        calendarPresenter = new CalendarPresenter(view);
        recordPresenter = new RecordPresenter(view, engine);
        devicePlaybackPresenter = new DevicePlaybackPresenter(view, engine);
    }

    public PreviewPresenter getPreviewPresenter() {
        return previewPresenter;
    }

    public CalendarPresenter getCalendarPresenter() {
        return calendarPresenter;
    }

    public RecordPresenter getRecordPresenter() {
        return recordPresenter;
    }

    public DevicePlaybackPresenter getDevicePlaybackPresenter() {
        return devicePlaybackPresenter;
    }

    /** Takes the device and channels to show from the screen's "previewData" (the first channel is chosen). */
    public void initPreview(Bundle previewData) {
        // Unchecked cast; an empty list throws on get(0), so the bundle must carry at least one
        // channel.
        List<Channel> channels = (List<Channel>) previewData.getSerializable("channels");
        engine.setChannels(channels);
        engine.setChannel(channels.get(0));
    }

    /** Reads the chosen channel again (it may have been renamed) and shows its name. */
    public void loadChannel() {
        Channel channel = engine.getChannel();
        // If no stored copy is found, the engine keeps its current channel object.
        Channel stored = ChannelManager.getInstance().getChannel(channel.getDeviceSN(), channel.getNum());
        if (stored != null) {
            engine.setChannel(stored);
        }
        Device device = engine.getDevice();
        // The title is the device name, or the channel name when the engine has no device.
        view.setTitle(device == null ? engine.getChannel().getName() : device.getDeviceName());
    }

    public void onChannelSelected(String deviceSN, int channelNum) {
        // An unknown serial or channel leaves the current channel; loadChannel still runs and
        // refreshes the title.
        Channel channel = ChannelManager.getInstance().getChannel(deviceSN, channelNum);
        if (channel != null) {
            engine.setChannel(channel);
        }
        loadChannel();
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        // The engine is given the same mode, so the presenter and the engine agree on it.
        engine.setPlayMode(mode);
    }

    /** The list shown below the window changed: outside the live view the window follows it. */
    public void onPlaybackTypeChanged(int playbackMode) {
        // In live view the window stays as it is whichever list is chosen.
        if (mode != AppConstant.PLAY_MODE_PREVIEW) {
            view.switchWindowMode(playbackMode);
        }
    }

    public void setTalking(boolean talking) {
        talkController.setTalking(talking);
    }

    /** The page goes to the background: talk, recordings and video stop. */
    public void stopPlay() {
        // Talk stops first, then recording on the selected window while that window is still open,
        // and only then are all windows closed.
        if (talkController.isTalking()) {
            talkController.stopTalk();
        }
        int index = engine.getPlayWindow().getSelectedWindowIndex();
        if (engine.getPlayWindow().isRecording(index)) {
            engine.getPlayWindow().stopRecord(index);
        }
        engine.getPlayWindow().closeAll();
    }

    /** The page is back: the SD-card day plays again (the live view resumes through the preview presenter). */
    public void restorePlay() {
        // Reloads the current date's records through the shown list's presenter; in live view
        // nothing happens here.
        if (inPlayback()) {
            listPresenter().queryRecords(view.getCurrentDate());
        }
    }

    public void release() {
        // Clears the talk flag without calling stopTalk, then releases the engine.
        talkController.setTalking(false);
        engine.release();
    }

    /** The presenter of the list shown below the window, or null. */
    private PlayBasePresenter listPresenter() {
        // The shown fragment decides: a CloudVideoAdapter gives the cloud list's presenter and a
        // PlayDeviceView the SD-card timeline's.
        Fragment f = view.getCurrentFragment();
        if (f instanceof CloudVideoAdapter) {
            return ((CloudVideoAdapter) f).getPresenter();
        }
        if (f instanceof PlayDeviceView) {
            return ((PlayDeviceView) f).getPresenter();
        }
        return null;
    }

    private boolean inPlayback() {
        // Playback needs both a mode other than preview and a list fragment on screen; otherwise
        // every call takes the live-view path.
        return mode != AppConstant.PLAY_MODE_PREVIEW && listPresenter() != null;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages follow the same routing as the clicks: the list presenter during playback, the
        // preview presenter otherwise.
        if (inPlayback()) {
            listPresenter().handleMessage(msg);
        } else {
            previewPresenter.handleMessage(msg);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Read before the branches, so every branch acts on the window that was selected when the
        // tap happened.
        int selected = engine.getPlayWindow().getSelectedWindowIndex();
        if (id == R.id.play_btn || id == R.id.play_land_btn || id == R.id.play_sound_btn || id == R.id.play_sound_land_btn) {
            boolean sound = id == R.id.play_sound_btn || id == R.id.play_sound_land_btn;
            // During playback both play and sound go to the list presenter, which tells them apart
            // by the view it gets.
            if (inPlayback()) {
                listPresenter().onPlayViewClick(v);
            } else if (sound) {
                // Sound is set to the opposite of the selected window's current audio state.
                engine.setSoundEnabled(!deviceController.getWindowController().isSoundOn(selected));
                view.refreshSoundState(selected);
            } else if (deviceController.getWindowController().isPlaying(selected)) {
                engine.getPlayWindow().stop(selected);
                view.updateWindowSelection(selected, false);
            } else {
                engine.getPlayWindow().reopenWindow(selected);
            }
        } else if (id == R.id.preview_mode_btn) {
            view.switchWindowMode(AppConstant.PLAY_MODE_PREVIEW);
            previewPresenter.startPreview();
        } else if (id == R.id.playback_mode_btn || id == R.id.right_btn2) {
            // The playback mode follows the shown fragment: cloud while the cloud list is shown,
            // timeline otherwise.
            view.refreshModeUi(view.getCurrentFragment() instanceof CloudVideoAdapter
                    ? AppConstant.PLAY_MODE_CLOUD : AppConstant.PLAY_MODE_TIMELINE);
        } else if (id == R.id.play_talk_btn || id == R.id.play_talk_land_btn) {
            talkController.toggleTalk();
        } else if (id == R.id.play_stream_btn || id == R.id.play_stream_land_btn) {
            previewPresenter.switchStream();
        } else if (id == R.id.play_split_btn || id == R.id.play_split_land_btn) {
            previewPresenter.switchSplit();
        } else if (id == R.id.channelpage_container) {
            view.showDeviceListPop(engine.getChannel().getNum());
        } else if (id == R.id.play_ptz_btn || id == R.id.play_ptz_land_btn) {
            view.showPtzPop();
        } else if (id == R.id.play_snapshot_btn || id == R.id.play_snapshot_land_btn) {
            previewPresenter.snapshot();
        } else if (id == R.id.play_record_btn || id == R.id.play_record_land_btn) {
            previewPresenter.toggleRecord();
        } else if (id == R.id.play_max_btn || id == R.id.play_max_btn2 || id == R.id.left_btn) {
            view.toggleOrientation();
        } else if (id == R.id.right_btn) {
            view.showCalendarPopup(view.getCurrentDate());
        } else if (id == R.id.play_live_btn || id == R.id.play_live_land_btn) {
            // Set before the query so that the reply in shareHandler opens the set or reset popup
            // rather than the app chooser.
            asking = true;
            AppEnvironment.getLiveService().queryPublicLive(engine.getChannel().getDeviceSN(), engine.getChannel().getNum(), shareHandler);
        } else if (id == R.id.title_left) {
            view.closePage();
        } else if (id == R.id.title_right) {
            // A hub's camera opens its channel's settings, any other device its own (-1).
            ARouter.getInstance().build("/app/activity/SettingActivity").withString("devSN", engine.getDevice().getSN())
                    .withInt("channelNum", CommonHelper.isDeviceTypeG(engine.getDevice()) ? engine.getChannel().getNum() : -1)
                    .navigation(view.getActivityContext());
        } else if (id == R.id.state_failed_to_load || id == R.id.state_cloud_server_btn) {
            // Only the list fragments have these state views, so without a list presenter the
            // click is dropped.
            if (listPresenter() != null) {
                listPresenter().onStateViewClick(v);
            }
        }
        // Runs after every click, whichever branch handled it.
        view.hideControlsIfLandscape();
    }

    /** A share popup's choice: a length (seconds) shares or extends, CHOICE_CLOSE stops, then Facebook or the link. */
    @Override
    public void onPopChoice(AppConstant.PopWindowType type, long value) {
        // The chooser and reset branches read liveShare's page, expiry or token, so a share reply
        // must have arrived first.
        Channel channel = engine.getChannel();
        if (type == AppConstant.PopWindowType.ShareChooseAppPop) {
            // Chooser popup: CHOICE_FACEBOOK shares the page link, and any other choice shows the
            // copy-link popup with the expiry.
            if (value == DevCodePopup.CHOICE_FACEBOOK) {
                view.shareLink(liveShare.getPage());
            } else {
                view.showCopyLinkPop(liveShare.getPublicExpire(), liveShare.getPage());
            }
        } else if (type == AppConstant.PopWindowType.ResetShareTimePop && value != DevCodePopup.CHOICE_CLOSE) {
            // Extends the share to now plus value seconds: a value of 3600 at a current 1000 s
            // sends 4600.
            AppEnvironment.getLiveService().modifyPublicLive(channel.getDeviceSN(), liveShare.getToken(), channel.getNum(),
                    System.currentTimeMillis() / 1000 + value, shareHandler);
        } else if (type != AppConstant.PopWindowType.CopyShareLinkPop) {
            // Reached by any other popup type, and by ResetShareTimePop with CHOICE_CLOSE;
            // CHOICE_CLOSE sends 0 and stops the share, while any other value sends an expiry of
            // now plus value seconds.
            AppEnvironment.getLiveService().setPublicLive(channel.getDeviceSN(), channel.getNum(),
                    value == DevCodePopup.CHOICE_CLOSE ? 0 : System.currentTimeMillis() / 1000 + value, shareHandler);
        }
    }

    // ---- the window's reports: to the engine of the mode, then to the screen and the shown list

    @Override
    public void onPlayerResult(int windowIndex, int code, int type) {
        // The window engine always gets the report first; the list presenter is told a window
        // opened only for code 1 with type 0.
        engine.getWindowEngine().onPlayerResult(windowIndex, code, type);
        if (inPlayback() && code == 1 && type == 0) {
            listPresenter().onWindowOpened(windowIndex);
        }
    }

    @Override
    public void onPlayerStatus(int windowIndex, int proto, int status, int value) {
        // proto and status are passed as the list presenter's old and new state; value goes only
        // to the window engine.
        engine.getWindowEngine().onPlayerStatus(windowIndex, proto, status, value);
        if (inPlayback()) {
            listPresenter().onWindowStateChanged(windowIndex, proto, status);
        }
    }

    @Override
    public void onFrameReady(int windowIndex) {
        engine.getWindowEngine().onFrameReady(windowIndex);
    }

    @Override
    public void onPlayProgress(int windowIndex) {
        engine.getWindowEngine().onPlayProgress(windowIndex);
    }

    @Override
    public void onStreamInfo(int windowIndex, int status) {
        engine.getWindowEngine().onStreamInfo(windowIndex, status);
    }

    @Override
    public void onPlaybackEnded(int windowIndex) {
        engine.getWindowEngine().onPlaybackEnded(windowIndex);
        // Only a list presenter that also implements PlayStateListener is told that playback
        // ended.
        if (inPlayback() && listPresenter() instanceof PlayStateListener) {
            ((PlayStateListener) listPresenter()).onPlaybackComplete();
        }
    }

    @Override
    public void onTimeUpdate(int windowIndex, DateTimeValue time) {
        engine.getWindowEngine().onTimeUpdate(windowIndex, time);
    }

    @Override
    public void onWindowEvent(int windowIndex, int flag) {
        engine.getWindowEngine().onWindowEvent(windowIndex, flag);
        if (inPlayback()) {
            // The flag is passed as the gesture action, and the list's return value is ignored
            // here.
            listPresenter().onWindowScaleCheck(windowIndex, flag);
        }
    }

    @Override
    public void onWindowReplay(int windowIndex) {
        engine.getWindowEngine().onWindowReplay(windowIndex);
    }

    @Override
    public void onWindowStopped(int windowIndex, String message) {
        engine.getWindowEngine().onWindowStopped(windowIndex, message);
        // The screen marks the window as stopped in every mode; during playback the list also gets
        // the current split count.
        view.onWindowStateChanged(windowIndex, false);
        if (inPlayback()) {
            listPresenter().onWindowClosed(windowIndex, engine.getPlayWindow().getSplitNumber());
        }
    }

    @Override
    public void onWindowError(int windowIndex, String message) {
        engine.getWindowEngine().onWindowError(windowIndex, message);
    }

    @Override
    public void onWindowChanged(int windowIndex) {
        engine.getWindowEngine().onWindowChanged(windowIndex);
        // The view gets the newly selected window and the split count, then the page indicator is
        // refreshed.
        view.onWindowChanged(windowIndex, engine.getPlayWindow().getSplitNumber());
        view.updatePageIndicator();
        Channel channel = engine.getPreviewManager().getChannel(windowIndex);
        // Only in live view does selecting another window change the engine's channel; a window
        // with no channel leaves it as it is.
        if (mode == AppConstant.PLAY_MODE_PREVIEW && channel != null) {
            engine.setChannel(channel);
        }
    }

    @Override
    public void onWindowControl(int windowIndex, ControlType type) {
        // Refresh and replay requests go to the list presenter during playback and to the window
        // engine otherwise, never to both.
        if (inPlayback()) {
            listPresenter().onWindowControl(windowIndex, type);
        } else {
            engine.getWindowEngine().onWindowControl(windowIndex, type);
        }
    }

    @Override
    public void onMessage(String message, int arg) {
        // The message goes to both the window engine and the view.
        engine.getWindowEngine().onMessage(message, arg);
        view.onPlayAction(message, arg);
    }
}
