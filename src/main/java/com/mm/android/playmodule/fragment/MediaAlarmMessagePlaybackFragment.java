/*
 * Plays back the recording tied to one alarm message and handles the surrounding UI: cover image,
 * seek bars, password prompts, download progress and the message or picture popups. readArguments
 * takes the message from the arguments and reads the channel's permission flags. Messages from
 * DB10 devices whose configured message type is "picture" open ImageAlarmFragment. Other messages
 * go through queryMessageRecords, whose result is passed to loadRecord to build a cloud or device
 * PlayerSource for the window. Player callbacks then update both seek bars, the icons and the
 * saved passwords, and pendingAction tells onConfirm which prompt a confirmed password belongs to.
 * AlarmDownloadListener objects registered with ProcessDownManager mirror download events into the
 * progress bar, and prepareDownloadTask unregisters them.
 */
package com.mm.android.playmodule.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PlayState;
import com.lorreno.videoview.PlayerSource;
import com.lorreno.videoview.source.CloudPlayerSource;
import com.lorreno.videoview.source.EncryptablePlayerSource;
import com.lorreno.videoview.source.RecordPlayerSource;
import com.mm.android.environment.AppEnvironment;
import android.support.v4.app.Fragment;
import com.mm.android.mobilecommon.task.TaskExecutor;
import com.mm.android.mobilecommon.dialog.CommonDialog;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.RecordQueryRequest;
import com.mm.android.mobilecommon.entity.UniChannelInfo;
import com.mm.android.mobilecommon.entity.UniDeviceInfo;
import com.mm.android.mobilecommon.entity.cloud.CloudRecord;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageInfo;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageType;
import com.mm.android.mobilecommon.entity.message.VideoMessageInfo;
import com.mm.android.mobilecommon.error.ErrorMessageUtils;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.utils.PreferencesHelper;
import com.mm.android.mobilecommon.utils.ViewUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.PlayModuleResources;
import com.mm.android.playmodule.imagealarm.ImageAlarmFragment;
import com.mm.android.playmodule.alarmrecord.event.DownloadFailedEvent;
import com.mm.android.playmodule.controller.AlarmVideoController;
import com.mm.android.playmodule.controller.PlaybackPresenter;
import com.mm.android.playmodule.controller.VideoController;
import com.mm.android.playmodule.controller.listener.CoverClickListener;
import com.mm.android.playmodule.dialog.PasswordDialog;
import com.mm.android.playmodule.dialog.TipDialog;
import com.mm.android.playmodule.downloadmanager.process.DownloadListener;
import com.mm.android.playmodule.downloadmanager.process.ProcessDownManager;
import com.mm.android.playmodule.handler.ImageTaskHolder;
import com.mm.android.playmodule.popupwindow.AlarmPicturePopup;
import com.mm.android.playmodule.ui.DownloadProgressBar;
import com.mm.android.playmodule.ui.ThumbImageView;
import com.mm.android.playmodule.ui.ProgressHost;
import com.mm.android.playmodule.utils.DayNightHelper;
import com.mm.android.playmodule.utils.ImageDecryptLoader;
import com.mm.android.playmodule.utils.PlayUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MediaAlarmMessagePlaybackFragment extends RecordPlaybackFragment implements AlarmPicturePopup.SaveCallback, AlarmPicturePopup.DismissCallback<UniAlarmMessageInfo>,DownloadProgressBar.DownloadProgressBarListener, AlarmVideoController.Callback {
    /**
     * Tag passed to LogUtils.debug for every log line written by this class.
     */
    private final String logTag = "MediaAlarmMessagePlaybackFragment";
    private UniAlarmMessageInfo alarmMessage;
    /**
     * 5 * 60 * 1000 = 300000 milliseconds.
     */
    private final long timeWindowMs = 5*60*1000;//5 Minutes
    /**
     * Comes from the "is_message_switch_support" argument. When true, the popups are given the
     * "ALARM_MESSAGE_LIST" argument so the user can switch to another message.
     */
    private boolean isMessageSwitchSupported = false;
    /**
     * Handler for the one record query that may be in flight. It is cancelled before a new query
     * starts and again in onDestroy, and its handleBusiness returns early once cancelled, so a
     * late result cannot overwrite the current message or record.
     */
    private ImageTaskHolder queryCallback;
    /**
     * Set to true when a query ended without a playable record and the window shows the
     * query-loading state. While it is set, a cover decrypt error does not call refreshPlayState,
     * which would otherwise replace that state with a play button. onPopupDismissed clears it
     * before querying a new message.
     */
    private boolean isQueryPending = false;
    /**
     * Starts as true and is overwritten from channel flag 64 whenever readArguments or
     * checkDeviceAvailable gets a channel lookup through without an exception.
     */
    private boolean hasDownloadAuth = true;
    /**
     * Every listener registered by onDownloadTaskUpdated. prepareDownloadTask walks this list to
     * detach the listeners from ProcessDownManager.
     */
    private List<AlarmDownloadListener> downloadListeners = new LinkedList<>();
    //用来判断DB10的消息类型，即picture或者video
    private boolean isPictureDevice = false;
    /**
     * The open-cloud-storage dialog currently shown, if any. dismissAlertDialog closes it before a
     * new one is built and again in onDestroy.
     */
    private CommonDialog alertDialog;
    /**
     * Filled from channel flag 32. Playback, seeking and queries go ahead when at least one of the
     * three authority flags is true.
     */
    private boolean hasPlaybackAuth = false;
    /**
     * Filled from channel flag 8.
     */
    private boolean hasPreviewAuth = false;
    /**
     * Length of the loaded record in whole seconds, set by loadRecord. onSeek and clampPosition
     * use it to keep seeks at least 3 seconds before the end.
     */
    private int durationSec;
    /**
     * True only when pauseForPopup itself paused a playing window. resumeAfterPopup then resumes
     * that window instead of one the user paused.
     */
    private boolean pausedForPopup;

    /**
     * Reads the message, the switch flag and an optional record from the arguments, and derives
     * the authority flags and isPictureDevice from the channel and device lookups. If a lookup
     * throws RuntimeException, channel and device stay null: isPictureDevice becomes false and the
     * authority flags keep their earlier values.
     */
    @Override
    protected void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("MESSAGE_INFO")) {
                alarmMessage = (UniAlarmMessageInfo) getArguments().getSerializable("MESSAGE_INFO");
            }
            if(arguments.containsKey("is_message_switch_support")){
                isMessageSwitchSupported = getArguments().getBoolean("is_message_switch_support");
            }
            UniChannelInfo channel = null;
            UniDeviceInfo device = null;
            try {
                // When getChannel or getDevice throws, none of the three flag assignments below
                // runs, so playback and preview authority stay false and download authority stays
                // true.
                channel = (UniChannelInfo) AppEnvironment.channelService().getChannel(alarmMessage.getDeviceId(), alarmMessage.getChildId()); //获取通道信息
                device = (UniDeviceInfo) AppEnvironment.getDeviceService().getDevice(alarmMessage.getDeviceId());//获取设备信息
                hasPlaybackAuth = PlayUtils.checkChannelFlag(channel, 32);
                hasPreviewAuth = PlayUtils.checkChannelFlag(channel, 8);
                hasDownloadAuth = PlayUtils.checkChannelFlag(channel, 64);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            String messageType = AppEnvironment.getAppConfig().getMessageType(alarmMessage.getDeviceId(), alarmMessage.getChildId());
            // TextUtils.equals returns false for a null message type, so a missing config entry
            // counts as a video message.
            if(device != null && device.getType() == UniDeviceInfo.DeviceType.DB10 && TextUtils.equals(messageType, "picture")) {
                isPictureDevice = true;
            } else {
                isPictureDevice = false;
            }
            // A record passed in by the caller is stored in the inherited recordInfo field, so
            // onActivityCreated can load it before any query runs.
            if (arguments.containsKey("MediaPlayBackRecordItem")) {
                recordInfo = (RecordInfo) getArguments().getSerializable("MediaPlayBackRecordItem");
            }
            // Picture messages show their popup straight away; onActivityCreated skips
            // queryMessageRecords for them.
            if(isPictureDevice) {
                showCurrentAlarmPopup();
            }
        }
    }

    /**
     * Share and download start disabled and dimmed to 0.3 alpha; loadRecord enables them again
     * only for PublicCloud records. The title line dereferences alarmMessage, so a MESSAGE_INFO
     * argument must have been supplied.
     */
    @Override
    protected void initViews(View contentView) {
        super.initViews(contentView);
        //控制界面各个按钮的可点击和状态显示
        shareIcon.setEnabled(false);
        downloadProgressBar.setEnabled(false);
        downloadProgressBar.setAlpha(0.3f);
        titleTextView.setText(alarmMessage.getName());
    }

    /**
     * Centres the message name in the title bar and leaves the base title untouched when there is
     * no message.
     */
    @Override
    protected void setupTitle(CommonTitle title) {
        super.setupTitle(title);
        if (alarmMessage != null) {
            title.setTitleTextCenter(alarmMessage.getName());
        }
    }

    /**
     * Picks the first picture URL, then the message thumbnail, then the record's background
     * thumbnail. For example, an empty picture list with an empty thumb URL and a loaded record
     * gives the record's thumbnail. It returns "" when none of these exist, and onConfirm treats
     * that as having no cover to decrypt.
     */
    protected String getCurrentCoverUrl() {
        String coverUrl = "";
        if(alarmMessage != null){
            List<String> picUrlList = alarmMessage.getPicurlArray();
            coverUrl = picUrlList.isEmpty() ? alarmMessage.getThumbUrl() : picUrlList.get(0);
        }
        if(TextUtils.isEmpty(coverUrl) && recordInfo != null){
            coverUrl = recordInfo.getBackgroudThumbUrl();
        }
        return coverUrl;
    }

    /**
     * The controller reports back to this fragment as its AlarmVideoController.Callback. Tapping
     * the cover opens the message popup, except when ViewUtils.isFastClick flags a repeated tap.
     */
    @Override
    public VideoController createPresenter(LCVideoView lcVideoView) {
        return new AlarmVideoController(lcVideoView, this, new CoverClickListener() {
            @Override
            public void onCoverClick(int winID) {
                if(!ViewUtils.isFastClick()){
                    showMessagePopup();
                }
            }
        });
    }

    /**
     * Without a record, a retry runs the query again with autoplay on, so the record starts
     * playing as soon as it is found. With a record, the base retry runs.
     */
    @Override
    public void onPlayStateRetry(int windowId) {
        if (recordInfo == null) {
            queryMessageRecords(true);
        } else {
            super.onPlayStateRetry(windowId);
        }
    }

    /**
     * Reports the snapshot statistics event, then takes the snapshot through the base class.
     */
    @Override
    protected void onSnapshotClick() {
        AppEnvironment.getStatistics().onEvent(getActivity().getApplicationContext(), "A06_realPlay_snapshot", "A06_realPlay_snapshot");
        super.onSnapshotClick();
    }

    /**
     * Reports the record statistics event, then lets the base class start or stop recording.
     */
    @Override
    protected void onRecordClick() {
        AppEnvironment.getStatistics().onEvent(getActivity().getApplicationContext(), "C04_playBack_record", "C04_playBack_record");
        super.onRecordClick();
    }

    /**
     * Playback controls are enabled only in portrait while the window is paused. After that the
     * base class handles the new source.
     */
    @Override
    public void onPlayerSourceChanged(int windowId) {
        ((PlaybackPresenter) presenter).setPlaybackControlsEnabled(getWindowId(), !fullScreen && PlayState.PAUSE == videoView.getPlayState(windowId));
        super.onPlayerSourceChanged(windowId);
    }

    /**
     * Only this fragment's window shows the play error tip; errors from other windows are ignored
     * and the base handler is not called.
     */
    @Override
    public void onPlayError(int winID, String type, int errorCode) {
        if (winID == getWindowId()) {
            DayNightHelper.showPlayErrorTip(getActivity(), winID);
        }
    }

    /**
     * Any local recording is stopped before the controls are disabled, so it does not keep running
     * past the end of the video. Both seek bars jump to the end but stay touchable, which lets the
     * user drag back and replay.
     */
    @Override
    public void onPlayEnded(int windowId) {
        if (windowId == getWindowId()) {
            if (videoView.isRecording(windowId)) videoView.stopRecord(windowId);
            portraitSeekBar.moveToEnd();
            portraitSeekBar.setRecordProgressBarTouchable(true);
            recordIcon.setEnabled(false);
            snapshotIcon.setEnabled(false);
            landscapeSeekBar.moveToEnd();
            landscapeSeekBar.setRecordProgressBarTouchable(true);
            ((PlaybackPresenter) presenter).setPlaybackControlsEnabled(getWindowId(), false);
        }
    }

    /**
     * Once the window state changes in playback mode, a password that differs from the device
     * serial is saved for that serial: cloud sources through setCloudPassword, device record
     * sources through setDevicePassword. The serial itself is the default password that
     * applyPlayerSource falls back to, so it is not stored. The cast needs every source here to
     * implement EncryptablePlayerSource.
     */
    @Override
    public void onWindowStateChanged(int windowId) {
        super.onWindowStateChanged(windowId);
        if (isPlaybackMode()) {
            String deviceSnCode = recordInfo.getDeviceSnCode();
            PlayerSource source = videoView.getPlayerSource(windowId);
            if (source != null) {
                String password = ((EncryptablePlayerSource) source).getPassword();
                // 播放成功后保存新输入的密码
                if (!deviceSnCode.equals(password)) {
                    if (source instanceof CloudPlayerSource) {
                        AppEnvironment.passwordService().setCloudPassword(deviceSnCode, password);
                    } else if (source instanceof RecordPlayerSource) {
                        AppEnvironment.passwordService().setDevicePassword(deviceSnCode, password);
                    }
                }
            }
            ((PlaybackPresenter) presenter).setPlaybackControlsEnabled(getWindowId(), false);
            DayNightHelper.release(getActivity());
        }
    }

    /**
     * Pauses or cancels the manager's task for the current record and puts the bar back into its
     * record state. prepareDownloadTask then detaches this fragment's listeners, so later events
     * from that task no longer change the bar.
     */
    @Override
    public void onCancelClicked() {
        CloudRecord cloudRecord = ProcessDownManager.getInstance().findTask(recordInfo);
        if (cloudRecord != null) {
            ProcessDownManager.getInstance().pauseOrCancel(cloudRecord);
        }
        downloadProgressBar.showRecordState();
        prepareDownloadTask();
    }

    /**
     * pendingAction 104 marks the next password as a download key. onConfirm sends it to
     * downloadRecord, and AlarmDownloadListener uses the same value to decide whether to update or
     * close the password dialog.
     */
    @Override
    public void onKeyErrorClicked() {
        this.pendingAction = 104;
        checkStoragePermission(getWindowId());
    }

    @Override
    public void onRecordStateChanged(int windowId) {
        super.onRecordStateChanged(windowId);
    }

    /**
     * When this window's player is cleared, every snapshot, record, sound and play control on both
     * seek bars is disabled and the bars stop taking touches until a new record is applied.
     */
    @Override
    public void onPlayerCleared(int windowId) {
        if (windowId == getWindowId()) {
            snapshotIcon.setEnabled(false);
            recordIcon.setEnabled(false);
            portraitSeekBar.setPlayEnabled(false);
            portraitSeekBar.setSoundEnabled(false);
            portraitSeekBar.setRecordProgressBarTouchable(false);
            landscapeSeekBar.setSoundEnabled(false);
            landscapeSeekBar.setRecordEnabled(false);
            landscapeSeekBar.setPlayEnabled(false);
            landscapeSeekBar.setSnapshotEnabled(false);
            landscapeSeekBar.setRecordProgressBarTouchable(false);
            ((PlaybackPresenter) presenter).setPlaybackControlsEnabled(getWindowId(), false);
        }
    }

    /**
     * Maps the window's sound state to 1 for open and 0 for closed, and shows it on both seek
     * bars.
     */
    @Override
    public void onSoundStateChanged(int windowId) {
        if (windowId == getWindowId()) {
            int audioStatus = videoView.isSoundOpened(windowId) ? 1 : 0;
            portraitSeekBar.setSound(audioStatus);
            landscapeSeekBar.setSound(audioStatus);
        }
    }

    @Override
    public void onWindowMoved(int winID, float x, float y) {
        super.onWindowMoved(winID, x, y);
    }

    /**
     * Updates both seek bars for any window ID, not only this fragment's window.
     */
    @Override
    public void onTimeChanged(int winID, long startMs) {
        portraitSeekBar.setCurrentTime(startMs);
        landscapeSeekBar.setCurrentTime(startMs);
    }

    /**
     * Rewinds the stopped source so the next play starts from the beginning. A cloud source seeks
     * to 0. A record source gets its start time reset to the record start (or 0 without a record)
     * and its offset set to 0.
     */
    @Override
    public void onWindowStopped(int windowId) {
        if (windowId == getWindowId()) {
            super.onWindowStopped(windowId);
            PlayerSource source = videoView.getPlayerSource(getWindowId());
            if (source != null) {
                if (source instanceof CloudPlayerSource) {
                    ((CloudPlayerSource) source).seekTo(0);
                } else if (source instanceof RecordPlayerSource) {
                    RecordPlayerSource recordSource = (RecordPlayerSource) source;
                    if (recordInfo != null) {
                        recordSource.setStartTime(recordInfo.getStartTime());
                    } else {
                        recordSource.setStartTime(0L);
                    }
                    recordSource.seekTo(0);
                }
            }
            ((PlaybackPresenter) presenter).setPlaybackControlsEnabled(getWindowId(), false);
            portraitSeekBar.resetProgress();
            landscapeSeekBar.resetProgress();
        }
    }

    /**
     * Action 6 records, action 7 takes a snapshot and action 9 toggles playback. When action 9
     * arrives with no record loaded it runs the query with autoplay on, so the play button also
     * works as a retry. The base handler runs after every action, handled here or not.
     */
    @Override
    public void onViewAction(View view, int action) {
        switch (action){
            case 6:
                onRecordClick();
                break;
            case 7:
                onSnapshotClick();
                break;
            case 9:
                if(null == recordInfo) {
                    queryMessageRecords(true);
                }else{
                    togglePlayback();
                }
                break;
            default:break;
        }
        super.onViewAction(view,action);
    }

    @Override
    protected void initVideoView(LCVideoView videoView) {
        super.initVideoView(videoView);
    }

    /**
     * Detaches the existing listeners first, then attaches a fresh one only when the task is
     * downloading (status 0) or waiting (status 2), the two states in which onProgress updates the
     * bar. Finished or failed tasks get no listener.
     */
    @Override
    protected void onDownloadTaskUpdated(CloudRecord info) {
        prepareDownloadTask();
        if (info.getDownloadStatus() == 2 || info.getDownloadStatus() == 0) {
            AlarmDownloadListener listener;
            listener = new AlarmDownloadListener(info);
            ProcessDownManager.getInstance().addListener(info, listener);
            downloadListeners.add(listener);
        }
    }

    /**
     * Page action 2 additionally logs the delete-message statistics event.
     */
    @Override
    public void onPageChanged(int action) {
        super.onPageChanged(action);
        if (action == 2) {
            AppEnvironment.getStatistics().onEvent(getActivity(), "B07_message_delete_alarm_message_detail", "B07_message_delete_alarm_message_detail");
        }
    }

    /**
     * Called when the message popup or ImageAlarmFragment closes, with the message the user ended
     * on and any newly typed password. The channel and device are looked up again so a device
     * removed in the meantime gives the deleted toast. isPictureDevice is recomputed for the
     * chosen message, and a picture message reopens ImageAlarmFragment. A video message shows its
     * cover and is queried, unless it is the current message and a record is already loaded.
     */
    @Override
    public void onPopupDismissed(UniAlarmMessageInfo messageInfo, boolean obligatory, String newPassword) {
        LogUtils.debug(logTag, "onMessageInfoSelected");
        if (messageInfo != null) {
            UniChannelInfo channel = null;
            UniDeviceInfo device = null;
            try {
                channel = (UniChannelInfo) AppEnvironment.channelService().getChannel(messageInfo.getDeviceId(), messageInfo.getChildId()); //获取通道信息
                device = (UniDeviceInfo) AppEnvironment.getDeviceService().getDevice(messageInfo.getDeviceId());//获取设备信息
                String messageType = AppEnvironment.getAppConfig().getMessageType(messageInfo.getDeviceId(), messageInfo.getChildId());
                if(device != null && device.getType() == UniDeviceInfo.DeviceType.DB10 && TextUtils.equals(messageType, "picture")) {
                    isPictureDevice = true;
                } else {
                    isPictureDevice = false;
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if (channel == null || device == null) {
                showToast(PlayModuleResources.string.play_module_dev_manager_has_deleted);
                return;
            }

            if (isPictureDevice) {
                showAlarmPopupFragment(messageInfo);
                return;
            } else {
                ((AlarmVideoController) presenter).clearQueryState(0);
                showCoverPreview(messageInfo);
                //切换到同一条消息
                if (messageInfo.equals(alarmMessage)) {
                    // Same message as before: the password is only re-applied. If a record is
                    // already loaded, nothing is queried again; otherwise the code falls through
                    // and queries once more.
                    applyNewPassword(newPassword);
                    if (recordInfo != null) {
                        return;
                    }
                }

                // Cleared so cover decrypt errors for the newly selected message refresh the play
                // state again.
                isQueryPending = false;
                alarmMessage = messageInfo;
                titleTextView.setText(alarmMessage.getName());
                getTitleBar().setTitleTextCenter(alarmMessage.getName());
                queryMessageRecords(false);
            }
        }
    }

    // 新密码与已保存的云密码一致时，直接交给当前的云录像播放
    private void applyNewPassword(String newPassword){
        // All conditions must hold: playback mode, a non-empty password, an existing camera with a
        // CloudPlayerSource, and a password equal to the one saved for the record's serial.
        // Setting CAN_PLAY to true lets the cloud player start with the new key.
        final int windowID = getWindowId();
        PlayerSource mSource = videoView.getPlayerSource(windowID);
        if(isPlaybackMode() && !TextUtils.isEmpty(newPassword) && videoView.isCameraExist(windowID) && mSource != null && mSource instanceof CloudPlayerSource && newPassword.equals(AppEnvironment.passwordService().getCloudPassword(recordInfo.getDeviceSnCode()))){
            videoView.setPassword(windowID, newPassword);
            videoView.putSerializableProperty(windowID, "lc.player.property.CAN_PLAY", true);
        }
    }

    /**
     * The authority check comes first. Nothing happens when checkDeviceAvailable fails, and a
     * toast is shown when none of the three authorities is present. With a stopped, finished or
     * stateless window the source is moved back 3 seconds and playback restarts. A paused or
     * playing window seeks directly, and the position is clamped.
     */
    @Override
    public void onSeek(ProgressHost timelineView, int seekSec) {
        if(checkDeviceAvailable(alarmMessage)){
            if(!hasPreviewAuth && !hasPlaybackAuth && !hasDownloadAuth) {
                showToast(PlayModuleResources.string.play_module_common_no_authority);
                return;
            }
        } else {
            return;
        }
        if (videoView.isCameraExist(getWindowId())) {
            int windId = getWindowId();
            PlayState state = videoView.getPlayState(windId);
            PlayerSource mSource = videoView.getPlayerSource(windId);
            CloudPlayerSource cloudSouce = null;
            RecordPlayerSource recordSource = null;
            String fileDeviceSn = null;
            if (mSource != null) {
                if (mSource instanceof RecordPlayerSource) {
                    recordSource = (RecordPlayerSource) mSource;
                    fileDeviceSn = recordSource.getFileDeviceSn();
                } else if (mSource instanceof CloudPlayerSource) {
                    cloudSouce = (CloudPlayerSource) mSource;
                }
                // An empty file serial means the record source is addressed by time rather than by
                // file. The value is also true for cloud sources but is read only in the record
                // branch.
                boolean isDeviceRecord = TextUtils.isEmpty(fileDeviceSn);
                if (state == null || state == PlayState.STOPPED || state == PlayState.FINISHED) {
                    if (cloudSouce != null) {
                        // Only the seek line is under this if. For example, with durationSec 60
                        // and seekSec 58 (58 >= 57) the cloud source moves 3 seconds back from its
                        // current position before playback starts.
                        if (seekSec >= durationSec - 3)
                            cloudSouce.seekTo(cloudSouce.getCurrentPosition() - 3);
                    } else if (recordSource != null) {
                        if (isDeviceRecord) {
                            // A time-addressed record restarts 3000 ms before its current
                            // position.
                            recordSource.setStartTime(recordSource.getPositionMs() - 3000L);
                        } else {
                            recordSource.seekTo(recordSource.getSeekOffset() - 3);
                        }
                    }
                    startPlayback(windId);
                } else if (state == PlayState.PAUSE || PlayState.PLAYING == state) {
                    // A seek to 0 is sent as 1, and any other value is clamped. For example, with
                    // durationSec 60, 0 becomes 1, 59 becomes 57 and 30 stays 30.
                    videoView.seekTo(getWindowId(), seekSec == 0 ? 1 : clampPosition(seekSec));
                }
            }
        }
    }

    /**
     * Updates the source while the bar is dragged, without starting playback. Cloud and
     * file-addressed record sources take the offset in seconds. Time-addressed records take an
     * absolute start time: a record starting at 1000000 ms with seekSec 12 gives 1012000.
     */
    @Override
    public void onSeekChanged(ProgressHost timelineView, int seekSec) {
        PlayerSource mSource = videoView.getPlayerSource(getWindowId());
        if (mSource != null) {
            if (mSource instanceof CloudPlayerSource) {
                ((CloudPlayerSource) mSource).seekTo(seekSec);
            } else if (mSource instanceof RecordPlayerSource) {
                RecordPlayerSource recordSource = (RecordPlayerSource) mSource;
                String fileDeviceSn = recordSource.getFileDeviceSn();
                if (!TextUtils.isEmpty(fileDeviceSn)) {
                    recordSource.seekTo(seekSec);
                } else {
                    if (recordInfo != null) {
                        recordSource.setStartTime(recordInfo.getStartTime() + seekSec * 1000);
                    } else {
                        recordSource.setStartTime((long) (seekSec * 1000));
                    }
                }
            }
        }
    }

    /**
     * A visible ImageAlarmFragment gets the back press first and decides whether it is consumed.
     * Otherwise the base class handles it.
     */
    @Override
    public boolean onBackPressed() {
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(ImageAlarmFragment.class.getSimpleName());
        if(fragment != null && fragment.isVisible()){
            return ((ImageAlarmFragment)fragment).onBackPressed();
        }
        return super.onBackPressed();
    }

    /**
     * Repeated taps are dropped by the fast-click check. With no saved download entry for the
     * record, a new download starts using the record's serial. With a saved entry, the old
     * listeners are detached, the entry is reset to waiting (status 2) with progress 0 and handed
     * to pauseAndSave, and onDownloadTaskUpdated attaches a fresh listener.
     */
    @Override
    public void onRetryClicked() {
        AppEnvironment.getStatistics().onEvent(getActivity().getApplicationContext(), "C11_cloud_Record_Download", "C11_cloud_Record_Download");
        if(ViewUtils.isFastClick())
            return;
        CloudRecord cloudRecord = AppEnvironment.getDownloadRecordDao().findById(recordInfo.getId());
        if(cloudRecord == null) {
            if (recordInfo != null)
                downloadRecordByPath(recordInfo.getDeviceSnCode());
        } else {
            prepareDownloadTask();
            cloudRecord.setDownloadStatus(2);
            cloudRecord.setProgress(0.0F);
            ProcessDownManager.getInstance().pauseAndSave(cloudRecord);
            onDownloadTaskUpdated(cloudRecord);
        }
    }

    /**
     * Listens to one download task and keeps its CloudRecord status and the progress bar in step.
     * Status values used here: 0 downloading, 1 finished, 2 waiting, 3 failed. UI work is posted
     * through runOnUiThread and only while getActivity() is non-null, so events that arrive after
     * the fragment detaches change no views.
     */
    class AlarmDownloadListener implements DownloadListener{
        /**
         * The task this listener was registered for; prepareDownloadTask passes it back to
         * removeListener.
         */
        private CloudRecord downloadInfo;
        public AlarmDownloadListener(CloudRecord info){
            downloadInfo = info;
        }

        /**
         * The status is set to 0 on the UI thread, in the same order as the progress updates that
         * read it there.
         */
        @Override
        public void onStart() {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadInfo.setDownloadStatus(0);
                    }
                });
            }
        }

        /**
         * The status is set to 1 straight away on the calling thread, so onProgress calls still in
         * flight see a finished task and skip the bar. The bar itself switches on the UI thread.
         */
        @Override
        public void onComplete() {
            downloadInfo.setDownloadStatus(1);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadProgressBar.showFinishedState();
                    }
                });
            }
        }

        /**
         * Error 5001 shows a toast built by ErrorMessageUtils. Error 11 is stored on the record so
         * onFailed can show the key-error state, and while a download password is pending
         * (pendingAction 104) it also shows the short error in a visible password dialog. Other
         * codes are only logged.
         */
        @Override
        public void onStatusChanged(final int errorCode) {
            LogUtils.debug(logTag, "onDownloadError errorCode = " + errorCode);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Context context =AppEnvironment.getAppProvider().getContext();
                        if(errorCode == 5001){
                            Toast.makeText(context, ErrorMessageUtils.getErrorMessage(errorCode,context),Toast.LENGTH_SHORT).show();
                        } else if (errorCode == 11) {
                            downloadInfo.setErrorCode(errorCode);
                            PasswordDialog passwordDialog = DayNightHelper.findPasswordDialog(getActivity());
                            if (pendingAction == 104) {
                                if (passwordDialog != null && passwordDialog.isVisible()) {
                                    passwordDialog.showError(PlayModuleResources.string.play_module_common_password_error_short);
                                }
                            }
                            downloadInfo.setErrorCode(errorCode);
                        }
                    }
                });
            }
        }

        /**
         * Marks the task failed (3). The bar shows the key-error state when the stored error code
         * is 11, and the plain error state for anything else.
         */
        @Override
        public void onFailed() {
            LogUtils.debug(logTag, "onDownloadFail");
            downloadInfo.setDownloadStatus(3);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadInfo.getErrorCode() == 11) {
                            downloadProgressBar.showKeyErrorState();
                        } else {
                            downloadProgressBar.showErrorState();
                        }
                    }
                });
            }
        }

        /**
         * The status is checked before posting and again on the UI thread because onFailed or
         * onComplete may change it in between. Progress is finishedSize / totalSize in double
         * precision, for example 2500000 / 10000000 = 0.25. A totalSize of 0 gives Infinity or NaN
         * rather than an exception.
         */
        @Override
        public void onProgress(final long finishedSize, final long totalSize, int speed) {
            LogUtils.debug(logTag, "onDownloadProgress finishedSize = " + finishedSize + " totalSize = " + totalSize);
            int state = downloadInfo.getDownloadStatus();
            if (state == 2 || state == 0) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int state = downloadInfo.getDownloadStatus();
                            if (state == 2 || state == 0) {
                                downloadInfo.setDownloadStatus(0);
                                float progress = (float) ((double) finishedSize / totalSize);
                                downloadInfo.setProgress(progress);
                                downloadProgressBar.updateProgress(finishedSize, progress);
                                downloadProgressBar.showDownloadingText();
                                // Once more than 10% has arrived while a download password is
                                // pending, the key is taken to be working and a visible password
                                // dialog is closed.
                                if (progress > 0.1 && pendingAction == 104) {
                                    PasswordDialog passwordDialog = DayNightHelper.findPasswordDialog(getActivity());
                                    if (passwordDialog != null && passwordDialog.isVisible()) {
                                        passwordDialog.hideKeyboard();
                                        passwordDialog.showErrorTip();
                                        passwordDialog.dismiss();
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onStopped() {

        }
    }

    /**
     * The record button on the download bar starts the alarm record download.
     */
    @Override
    public void onRecordClicked() {
        downloadAlarmRecord();
    }

    /**
     * Downloads by path using the message's device ID; nothing happens without a message.
     */
    public void downloadAlarmRecord() {
        if (alarmMessage != null) {
            downloadRecordByPath(alarmMessage.getDeviceId());
        }
    }

    /**
     * Applies passwords, seek range and control states once the source of this window is prepared.
     */
    @Override
    public void onPlayPrepared(int windowId) {
        applyPlayerSource(videoView.getPlayerSource(windowId));
    }

    /**
     * Opens live preview for the message's channel, using the channel's serial and index. A null
     * channel, or a lookup that throws, ends in the deleted-device toast.
     */
    @Override
    public void onCheckPreview(final int windowId) {
        LogUtils.debug(logTag, "onCheckPreview");
        if (alarmMessage != null) {
            UniChannelInfo channel = null;
            try {
                channel = (UniChannelInfo) AppEnvironment.channelService().getChannel(alarmMessage.getDeviceId(), alarmMessage.getChildId());
                if(channel != null)
                    AppEnvironment.getAppProvider().openPreview(getActivity(), channel.getDeviceSnCode(), channel.getIndex());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if (channel == null) {
                showToast(PlayModuleResources.string.play_module_dev_manager_has_deleted);
            }
        }
    }

    /**
     * Runs when a password dialog is confirmed; the base handler runs first. Without a message the
     * dialog is released and nothing else happens. pendingAction 101 tests the key by decrypting
     * the cover image. 102 retries playback with the key. 104 starts the record download with the
     * key.
     */
    @Override
    public void onConfirm(final int action, String key) {
        super.onConfirm(action, key);

        if (alarmMessage == null) {
            DayNightHelper.release(getActivity());
            return;
        }

        if (pendingAction == 101) {
            AppEnvironment.getStatistics().onEvent(getActivity(), "mine_settings_messagePush_sound_type", "mine_settings_messagePush_sound_type");
            // For 101 the key is checked against the cover. Without a cover URL there is nothing
            // to check it on, so the dialog is closed and the controls are redrawn by hiding and
            // showing them.
            final String url = getCurrentCoverUrl();
            final int windowId = getWindowId();
            if (TextUtils.isEmpty(url)) {
                PasswordDialog passwordDialog = DayNightHelper.findPasswordDialog(getActivity());
                if (passwordDialog != null && passwordDialog.isVisible()) {
                    passwordDialog.hideKeyboard();
                    passwordDialog.showErrorTip();
                    passwordDialog.dismiss();
                }
                presenter.hidePlayerControls(windowId);
                presenter.showPlayerControls(windowId);
            } else {
                // The encoded key drives ImageDecryptLoader. On error the URL is marked true in
                // imageLoadStates and the password request runs again; on success it is marked
                // false and playback starts with the key.
                presenter.loadCover(windowId, url, imageLoadingListener, new ImageDecryptLoader(ImageDecryptLoader.encodePassword(key),
                        alarmMessage.getDeviceId(), new ImageDecryptLoader.DecryptCallback() {
                    @Override
                    public void onError(int errorCode) {
                        if (imageLoadStates != null) {
                            imageLoadStates.put(url, true);
                        }
                        LogUtils.debug(logTag, "confirm---->onError");
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The confirm action value is passed back to
                                    // checkStoragePermission, and the controls are refreshed for
                                    // whatever state the player is in.
                                    checkStoragePermission(action);
                                    refreshPlayState();
                                }
                            });
                        }
                    }

                    @Override
                    public void onSuccess(final String key) {
                        if (imageLoadStates != null) {
                            imageLoadStates.put(url, false);
                        }
                        LogUtils.debug(logTag, "confirm---->onSuccess");
                        String deviceId = alarmMessage.getDeviceId();
                        // A key equal to the device ID is the default password, so it is neither
                        // saved nor pushed to the player. Any other key is saved as the cloud
                        // password, set on the window, and marks the window playable.
                        if (!key.equals(deviceId)) {
                            AppEnvironment.passwordService().setCloudPassword(deviceId, key);
                            videoView.setPassword(getWindowId(), key);
                            videoView.putSerializableProperty(getWindowId(), "lc.player.property.CAN_PLAY", true);
                        }
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtils.debug(logTag, "confirm---->onSuccess--->runOnUiThread");
                                    presenter.hidePlayerControls(windowId);
                                    presenter.showPlayerControls(windowId);
                                    PasswordDialog passwordDialog = DayNightHelper.findPasswordDialog(getActivity());
                                    if (passwordDialog != null && passwordDialog.isVisible()) {
                                        passwordDialog.hideKeyboard();
                                        passwordDialog.showErrorTip();
                                        passwordDialog.dismiss();
                                    }
                                    startPlayback(getWindowId());
                                }
                            });
                        }
                    }
                }));
            }
        } else if (pendingAction == 102) {
            videoView.setPassword(getWindowId(), key);
            videoView.putSerializableProperty(getWindowId(), "lc.player.property.CAN_PLAY", true);
            // The player is stopped after the new key and CAN_PLAY are set, so the next play uses
            // them, and then plays with the key; the dialog stays until it plays or shows the error.
            videoView.stopPlayer(getWindowId());
            videoView.play(getWindowId());
        } else if (pendingAction == 104 && recordInfo != null) {
            downloadRecord(recordInfo.getDeviceSnCode(), key);
        }
    }

    /**
     * Shows the cover and controls again and sets CAN_PLAY to false, so the player does not retry
     * with the rejected key. An open dialog shows the short error. Otherwise the saved password
     * for the source type decides: nothing saved (including a source that is neither type) starts
     * the normal password request, and a saved but wrong one opens the password error dialog.
     */
    @Override
    public void onPasswordWrong(final int windowId, boolean isDeviceRecord) {
        presenter.showPlayerControls(windowId);
        showCoverPreviewByPassword();
        videoView.putSerializableProperty(windowId, "lc.player.property.CAN_PLAY", false);
        PasswordDialog passwordDialog = DayNightHelper.findPasswordDialog(getActivity());
        if (passwordDialog != null && passwordDialog.isVisible()) {
            passwordDialog.showError(PlayModuleResources.string.play_module_common_password_error_short);
        } else {
            //设备密码错误时
            PlayerSource mSource = videoView.getPlayerSource(windowId);
            String password = null;
            if (mSource instanceof RecordPlayerSource) {
                password = AppEnvironment.passwordService().getDevicePassword(recordInfo.getDeviceSnCode());
            } else if (mSource instanceof CloudPlayerSource) {
                password = AppEnvironment.passwordService().getCloudPassword(recordInfo.getDeviceSnCode());
            }
            if (TextUtils.isEmpty(password)) {
                checkStoragePermission(windowId);
            } else {
                showPasswordErrorDialog(windowId, PlayModuleResources.string.play_module_common_password_error_short);
            }
        }
        ((PlaybackPresenter) presenter).setPlaybackControlsEnabled(getWindowId(), !fullScreen);
    }

    /**
     * When the selected window is paused or has no state, playback controls follow the new
     * orientation: enabled in portrait, disabled otherwise.
     */
    @Override
    protected void applyOrientation(Configuration newConfig) {
        super.applyOrientation(newConfig);
        PlayState windowPlayState = videoView.getPlayState(videoView.getSelectedWinID());
        if(windowPlayState == null || windowPlayState == PlayState.PAUSE)
            ((PlaybackPresenter)presenter).setPlaybackControlsEnabled(this.getWindowId(), newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * fullScreen is taken from the current orientation before anything reads it. A passed-in
     * record is loaded and the cover shown before any query. Without the message_id argument,
     * queryMessageRecords still queries when a record was passed, and a found record replaces it
     * through loadRecord. The base onActivityCreated runs only when arguments exist.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Configuration configuration = getResources().getConfiguration();
        fullScreen = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        videoView.setNeedSelectedPoint(true);
        downloadProgressBar.setVisibility(View.VISIBLE);
        downloadProgressBar.setDownloadProgressBarListener(this);
        presenter.showPlayerControls(getWindowId());
        loadRecord(recordInfo);
        showCoverPreviewByPassword();
        if (getArguments() != null) {
            if (!isPictureDevice) {
                queryMessageRecords(false);
            }
            super.onActivityCreated(savedInstanceState);
            applyOrientation(configuration);
        }
    }

    /**
     * Cancelling the handler makes a late query result return early. Then the storage dialog is
     * closed, before the base teardown runs.
     */
    @Override
    public void onDestroy() {
        if (queryCallback != null) {
            queryCallback.cancel();
            queryCallback = null;
        }
        dismissAlertDialog();
        super.onDestroy();
    }

    /**
     * Listeners are detached before the view goes away, because their callbacks touch
     * downloadProgressBar.
     */
    @Override
    public void onDestroyView() {
        prepareDownloadTask();
        super.onDestroyView();
    }

    /**
     * EventBus delivers this on the main thread; the bar shows the error state and the held dialog
     * resources are released.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadFailed(DownloadFailedEvent event) {
        downloadProgressBar.showErrorState();
        DayNightHelper.release(getActivity());
    }

    /**
     * Reports whether the message's device may be used and refreshes the three authority flags as
     * a side effect. A null message gives false. If channel or device is missing, the result is
     * true outside a shared environment. In a shared environment it is false with the
     * deleted-device toast, and a BusinessException from isSharedEnvironment also gives false,
     * without a toast.
     */
    private boolean checkDeviceAvailable(UniAlarmMessageInfo message) {
        if (message == null) {
            return false;
        }
        UniChannelInfo channelInfo = null;
        UniDeviceInfo deviceInfo = null;
        try {
            channelInfo = (UniChannelInfo) AppEnvironment.channelService().getChannel(message.getDeviceId(), message.getChildId());
            deviceInfo = (UniDeviceInfo) AppEnvironment.getDeviceService().getDevice(message.getDeviceId());
            hasPlaybackAuth = PlayUtils.checkChannelFlag(channelInfo, 32);
            hasPreviewAuth = PlayUtils.checkChannelFlag(channelInfo, 8);
            hasDownloadAuth = PlayUtils.checkChannelFlag(channelInfo, 64);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        if (channelInfo == null || deviceInfo == null) {
            try {
                boolean sharedEnv = AppEnvironment.passwordService().isSharedEnvironment();
                if(!sharedEnv){
                    return true;
                }
                showToast(PlayModuleResources.string.play_module_dev_manager_has_deleted);
            } catch (BusinessException e) {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }

    /**
     * Looks up the recording for alarmMessage, loads it, and starts it when shouldAutoplay is
     * true. With the "message_id" argument, the record service is asked by record and message ID,
     * and only while no record is loaded. Without it, recordings around the message time are
     * requested. Either way any earlier handler is cancelled first, and a progress dialog the user
     * can cancel stays up until the result arrives.
     */
    private void queryMessageRecords(final boolean shouldAutoplay) {
        if (!checkDeviceAvailable(alarmMessage)) {
            return;
        }

        if (getArguments().containsKey("message_id")) {
            if (recordInfo == null) {
                final long messageId = getArguments().getLong("message_id");
                if (queryCallback != null) {
                    queryCallback.cancel();
                    queryCallback = null;
                }
                queryCallback = new ImageTaskHolder() {
                    @Override
                    public void handleBusiness(Message msg) {
                        if(isCanceled()) {
                            return;
                        }
                        hideLoading();
                        if (msg.what == 1) {
                            // Result code 1 carries a VideoMessageInfo. It is rebuilt into a new
                            // UniAlarmMessageInfo from the returned serial, channel index and
                            // time, keeping the old region, message ID and picture list; the
                            // returned picture URL is used only when the old list is empty.
                            VideoMessageInfo videoMessageInfo = (VideoMessageInfo) msg.obj;
                            if(videoMessageInfo != null){
                                UniAlarmMessageInfo messageInfo = new UniAlarmMessageInfo();
                                messageInfo.setDeviceId(videoMessageInfo.getDeviceSnCode());
                                messageInfo.setChildId("" + videoMessageInfo.getChanneIndex());
                                messageInfo.setTime(videoMessageInfo.getTime());
                                messageInfo.setRegion(alarmMessage.getRegion());
                                messageInfo.setId(messageId);
                                messageInfo.setName(videoMessageInfo.mChannelName);
                                ArrayList<String> picUrlArray = new ArrayList<>();
                                if (null != alarmMessage.getPicurlArray() && alarmMessage.getPicurlArray().size() > 0) {
                                    List<String> list = alarmMessage.getPicurlArray();
                                    picUrlArray.addAll(list);
                                } else {
                                    picUrlArray.add(videoMessageInfo.mPicUrl);
                                }
                                messageInfo.setPicurlArray(picUrlArray);
                                // Runs after the channel name was set above, so the message keeps
                                // its original name as its title.
                                messageInfo.setName(alarmMessage.getName());

                                alarmMessage = messageInfo;
                                showCoverPreviewByPassword();
                                // A record ID of 0 means no recording came back. Otherwise the
                                // record is completed as a PublicCloud CloudVideoMsg with the
                                // message's serial, channel and picture, then loaded.
                                if (videoMessageInfo.mRecordInfo.getId() != 0L) {
                                    RecordInfo recordInfo = videoMessageInfo.mRecordInfo;
                                    recordInfo.setBackgroudThumbUrl(videoMessageInfo.mPicUrl);
                                    recordInfo.setChannelIndex("" + videoMessageInfo.getChanneIndex());
                                    recordInfo.setDeviceSnCode(videoMessageInfo.getDeviceSnCode());
                                    recordInfo.setEventType(RecordInfo.RecordEventType.CloudVideoMsg);
                                    recordInfo.setType(RecordInfo.RecordType.PublicCloud);
                                    loadRecord(recordInfo);

                                    if (shouldAutoplay) {
                                        togglePlayback();
                                    }
                                } else {
                                    showQueryResult();
                                }
                            } else {
                                showQueryResult();
                            }
                        } else{
                            handleQueryError(msg);
                        }
                    }
                };
                showProgressDialog(PlayModuleResources.layout.play_module_common_progressdialog_layout);
                setLoadingCancelable(true);

                RecordQueryRequest mRequest = new RecordQueryRequest();
                mRequest.setDeviceId(alarmMessage.getDeviceId());
                mRequest.setChannelIndex(Integer.valueOf(alarmMessage.getChildId()));
                mRequest.setEventType(RecordInfo.RecordEventType.CloudVideoMsg.getDescription());
                mRequest.setRegion(alarmMessage.getRegion());
                mRequest.setRecordId(alarmMessage.getRecordId());
                mRequest.setMessageId(messageId);
                AppEnvironment.getRecordService().queryAlarmRecord(mRequest, queryCallback);
            }
        } else {
            if (alarmMessage != null) {
                if (queryCallback != null) {
                    queryCallback.cancel();
                    queryCallback = null;
                }

                showProgressDialog(PlayModuleResources.layout.play_module_common_progressdialog_layout);
                setLoadingCancelable(true);

                // 告警信息query
                queryCallback = new ImageTaskHolder() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void handleBusiness(Message msg) {
                        if(isCanceled()) {
                            return;
                        }
                        // Codes 1 and 3 both carry a list of RecordInfo. An empty or null list
                        // falls to showQueryResult.
                        hideLoading();
                        switch (msg.what) {
                            case 1:
                            case 3: {
                                LogUtils.debug(logTag, "HMC_BATCH_MIDDLE_RESULT ");
                                List<RecordInfo> infoList =
                                        (List<RecordInfo>) msg.obj;
                                if (null != infoList && !infoList.isEmpty()) {
                                    RecordInfo recordInfo = pickBestRecord(infoList);
                                    recordInfo.setChannelIndex(alarmMessage.getChildId());
                                    if (null != recordInfo) {
                                        loadRecord(recordInfo);

                                        if (shouldAutoplay) {
                                            togglePlayback();
                                        }
                                    } else {
                                        showQueryResult();
                                    }
                                } else {
                                    showQueryResult();
                                }
                                break;
                            }
                            // Code 4 only hides the loading dialog; the controls and the record
                            // stay as they were.
                            case 4:
                                break;
                            default:
                                handleQueryError(msg);
                                break;
                        }
                    }
                };

                // 查询消息时间前30秒到后60秒内的录像
                RecordInfo.RecordEventType recordType = RecordInfo.RecordEventType.All;
                // Human alarm messages search CloudHeaderDetect recordings, all others search
                // every event type. For a message time of 1000000 ms the window runs from 970000
                // to 1060000 ms, with at most 10 results.
                if(TextUtils.equals(alarmMessage.getAlarmMessageType(), UniAlarmMessageType.human.name())) {
                    recordType = RecordInfo.RecordEventType.CloudHeaderDetect;
                } else {
                    recordType = RecordInfo.RecordEventType.All;
                }
                try {
                    long start = alarmMessage.getTime() - 30 * 1000L;
                    long end = alarmMessage.getTime() + 60 * 1000L;

                    RecordQueryRequest mRequest = new RecordQueryRequest();
                    mRequest.setDeviceId(alarmMessage.getDeviceId());
                    mRequest.setChannelIndex(Integer.valueOf(alarmMessage.getChildId()));
                    mRequest.setEventType(recordType.getDescription());
                    mRequest.setToken(alarmMessage.getToken());
                    mRequest.setStartTime(start);
                    mRequest.setEndTime(end);
                    mRequest.setLimit(10);
                    mRequest.setPageSize(10);
                    try {
                        UniChannelInfo channel = (UniChannelInfo) AppEnvironment.channelService().getChannel(alarmMessage.getDeviceId(), alarmMessage.getChildId()); //获取通道信息
                        // A null channel throws NullPointerException here, which the
                        // RuntimeException catch turns into the failure toast. The flag tells the
                        // record service whether cloud storage is not opened.
                        boolean cloudNotOpened = channel.getCloudStorageState() == UniChannelInfo.CloudStorageState.NoneOpen;
                        Log.d("dbgIsCloud",""+ cloudNotOpened);
                        AppEnvironment.getRecordService().queryRecords(mRequest, recordType, queryCallback, cloudNotOpened);
                    } catch (RuntimeException e) {
                        hideLoading();
                        showToast(PlayModuleResources.string.play_module_message_query_video_failed);
                        e.printStackTrace();
                    }
                } catch (NumberFormatException e) {
                    hideLoading();
                    showToast(PlayModuleResources.string.play_module_message_query_video_failed);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Despite its name, the parameter is compared with two fixed codes: 101 marks the app-wide
     * play state paused and 100 clears it. Any other value is ignored.
     */
    @Override
    public void onPauseStateChanged(final int windowId) {
        if (101 == windowId) {
            setPlayerPaused(true);
        } else if (100 == windowId) {
            setPlayerPaused(false);
        }
    }

    /**
     * Handles a query that found no usable record. The controls are reset in both cases. Messages
     * opened with message_id only get the empty toast. Other messages show the query-loading
     * state, set isQueryPending, and then show the no-authority toast, the open-storage dialog, or
     * the empty toast. The dialog is offered for an unshared channel with no SD card on a
     * cloud-capable device whose cloud storage is not opened or failed.
     */
    private void showQueryResult() {
        resetControls();
        if (getArguments().containsKey("message_id")) {
            showToast(PlayModuleResources.string.play_module_message_query_video_empty);
        } else {
            ((AlarmVideoController) presenter).showQueryLoading(0);
            isQueryPending = true;
            try {
                UniChannelInfo channel = (UniChannelInfo) AppEnvironment.channelService().getChannel(alarmMessage.getDeviceId(), alarmMessage.getChildId()); //获取通道信息
                UniDeviceInfo device = (UniDeviceInfo) AppEnvironment.getDeviceService().getDevice(alarmMessage.getDeviceId());//获取设备信息
                if (channel != null && device != null) {
                    //没有回放、预览权限并且没有下载权限时
                    if ((!hasPlaybackAuth && !hasPreviewAuth && !hasDownloadAuth)) {
                        showToast(PlayModuleResources.string.play_module_common_no_authority);
                    } else if (!getArguments().containsKey("message_id") && !channel.isShare() && channel.getSdcardStatus() == UniChannelInfo.SdcardStatus.Nocard && device.hasAbility(UniDeviceInfo.Abilitys.CloudStorage) && ((channel.getCloudStorageState() == UniChannelInfo.CloudStorageState.NoneOpen) || channel.getCloudStorageState() == UniChannelInfo.CloudStorageState.Fail)) {//开通云存储服务的提示
                        showOpenStorageDialog();
                    } else {
                        showToast(PlayModuleResources.string.play_module_message_query_video_empty);
                    }
                } else {
                    showToast(PlayModuleResources.string.play_module_dev_manager_has_deleted);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                showToast(PlayModuleResources.string.play_module_dev_manager_has_deleted);
            }
        }
    }

    /**
     * Clearing recordInfo makes the play button and retry run the query again instead of toggling
     * playback. Every control that needs a record is disabled, and both seek bars lose their
     * labels, progress and touch.
     */
    private void resetControls() {
        if (recordInfo != null) {
            recordInfo = null;
        }
        recordIcon.setEnabled(false);
        snapshotIcon.setEnabled(false);
        downloadProgressBar.setEnabled(false);
        downloadProgressBar.setAlpha(0.3f);
        shareIcon.setEnabled(false);
        portraitSeekBar.resetTimeLabels();
        landscapeSeekBar.resetTimeLabels();
        portraitSeekBar.clearProgress();
        landscapeSeekBar.clearProgress();
        portraitSeekBar.setRecordProgressBarTouchable(false);
        landscapeSeekBar.setRecordProgressBarTouchable(false);
    }

    /**
     * 提示开通云存储服务
     */
    private void showOpenStorageDialog() {
        // Works only while attached. An older dialog is closed first, so at most one open-storage
        // dialog is shown. The positive button leads to openStorageService.
        if (getActivity() != null) {
            dismissAlertDialog();
            CommonDialog.CommonDialogBuilder builder = new CommonDialog.CommonDialogBuilder(getActivity());
            builder.setTitle(PlayModuleResources.string.play_module_common_title);
            builder.setMessage(PlayModuleResources.string.play_module_storage_strategy_service_not_opened_tip);
            builder.setNegativeButton(PlayModuleResources.string.mobile_common_cancel, null);
            builder.setPositiveButton(PlayModuleResources.string.play_module_storage_strategy_open_service,
                    new CommonDialog.DialogButtonListener() {
                @Override
                public void onClick(CommonDialog dialog, int which, boolean checked) {
                    openStorageService();
                }
            });
            alertDialog = builder.create();
            alertDialog.show(getActivity().getSupportFragmentManager(), "LCAlertDialog");
        }
    }

    /**
     * Opens the storage strategy page for the message's channel, passing its UUID, serial, index
     * and request code 10086. A missing channel, or a lookup that throws, gives the deleted-device
     * toast.
     */
    private void openStorageService() {
        if (alarmMessage != null) {
            String deviceId = alarmMessage.getDeviceId();
            String childId = alarmMessage.getChildId();
            try {
                UniChannelInfo channel = (UniChannelInfo) AppEnvironment.channelService().getChannel(deviceId, childId);
                if (channel == null) {
                    showToast(PlayModuleResources.string.play_module_dev_manager_has_deleted);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("CHANNEL_UUID", channel.getUuid());
                    bundle.putString("DEVICE_SNCODE", channel.getDeviceSnCode());
                    bundle.putInt("CHANNEL_INDEX", channel.getIndex());
                    bundle.putInt("request_code", 10086);
                    AppEnvironment.getAppProvider().openStorageStrategy(getActivity(), bundle);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                showToast(PlayModuleResources.string.play_module_dev_manager_has_deleted);
            }
        }
    }

    /**
     * The reference is cleared only when the dialog was visible. dismissAllowingStateLoss lets
     * this run from onDestroy after the state has been saved.
     */
    private void dismissAlertDialog() {
        if (alertDialog != null && alertDialog.isVisible()) {
            alertDialog.dismissAllowingStateLoss();
            alertDialog = null;
        }
    }

    /**
     * pendingAction 101 sends the next confirmed password through the cover-decrypt check in
     * onConfirm.
     */
    @Override
    public void onPasswordRequired(int windowID){
        pendingAction = 101;
        checkStoragePermission(windowID);
    }

    /**
     * After a cancelled play, the cover comes back and playback controls follow the portrait or
     * landscape mode.
     */
    @Override
    protected void onPlayCancelled() {
        super.onPlayCancelled();
        showCoverPreviewByPassword();
        ((PlaybackPresenter) presenter).setPlaybackControlsEnabled(getWindowId(), !fullScreen);
    }

    /**
     * Uses the same gate as onSeek: an unavailable device does nothing, and no authority at all
     * gives a toast. Otherwise play and pause are toggled.
     */
    void togglePlayback() {
        if (checkDeviceAvailable(alarmMessage)) {
            if (!hasPreviewAuth && !hasPlaybackAuth && !hasDownloadAuth) {
                showToast(PlayModuleResources.string.play_module_common_no_authority);
            } else {
                togglePlayPause();
            }
        }
    }

    /**
     * 收到告警消息查询失败的反馈
     */
    private void handleQueryError(Message msg) {
        // Resets the controls and chooses a toast from msg.arg1. A missing channel or device gives
        // the deleted-device toast without the query-loading state. With both present, the loading
        // state is shown, isQueryPending is set, and the open-storage dialog takes priority under
        // the same conditions as in showQueryResult.
        resetControls();
        LogUtils.debug(logTag, "HMC_EXCEPTION errorCode " + msg.arg1);
        try {
            UniChannelInfo channel = (UniChannelInfo) AppEnvironment.channelService().getChannel(alarmMessage.getDeviceId(), alarmMessage.getChildId());//获取通道信息
            if (channel == null) {
                showToast(PlayModuleResources.string.play_module_dev_manager_has_deleted);
            } else {
                UniDeviceInfo device = (UniDeviceInfo) AppEnvironment.getDeviceService().getDevice(alarmMessage.getDeviceId());//获取设备信息
                if (channel != null && device != null) {
                    ((AlarmVideoController) presenter).showQueryLoading(0);
                    isQueryPending = true;
                    if (!getArguments().containsKey("message_id") && !channel.isShare() && channel.getSdcardStatus() == UniChannelInfo.SdcardStatus.Nocard && device.hasAbility(UniDeviceInfo.Abilitys.CloudStorage) && ((channel.getCloudStorageState() == UniChannelInfo.CloudStorageState.NoneOpen) || channel.getCloudStorageState() == UniChannelInfo.CloudStorageState.Fail)) {//开通云存储服务的提示
                        showOpenStorageDialog();
                    } else {
                        // Codes map to toasts: 4 empty result, 12 network problem, 11 timeout, 5
                        // and any unlisted code query failure, 3009 device offline. 3016 gives
                        // query failure outside a shared environment and device deleted inside
                        // one.
                        int errorCode = msg.arg1;
                        if (errorCode == 4) {
                            showToast(PlayModuleResources.string.play_module_message_query_video_empty);
                        } else if (errorCode == 12) {
                            showToast(PlayModuleResources.string.mobile_common_bec_common_network_unusual);
                        } else if (errorCode == 11) {
                            showToast(PlayModuleResources.string.mobile_common_bec_common_timeout);
                        } else if (errorCode == 5) {
                            showToast(PlayModuleResources.string.play_module_message_query_video_failed);
                        } else if (3009 == msg.arg1) {
                            showToast(PlayModuleResources.string.mobile_common_bec_device_offline);
                        } else if (errorCode == 3016) {
                            if(!AppEnvironment.passwordService().isSharedEnvironment()) {
                                showToast(PlayModuleResources.string.play_module_message_query_video_failed);
                            } else {
                                showToast(PlayModuleResources.string.play_module_dev_manager_has_deleted);
                            }
                        } else {
                            showToast(PlayModuleResources.string.play_module_message_query_video_failed);
                        }
                    }
                } else {
                    showToast(PlayModuleResources.string.play_module_dev_manager_has_deleted);
                }
            }
        } catch (BusinessException e) {
            e.printStackTrace();
            showToast(PlayModuleResources.string.play_module_dev_manager_has_deleted);
        }
    }


    /**
     * 优先选取包含消息时间的录像，否则选取时间最接近的录像
     */
    private RecordInfo pickBestRecord(List<RecordInfo> recordInfos) {
        // The first record seeds both the result and the smallest distance, which is the gap from
        // the message time to the nearer end of a record. A record contains the message time when
        // start <= time < end. For a message at 100 s, with records 50-80, 90-95 and 98-130, the
        // third contains it and wins. Without the third, distances are 20 and 5, so 90-95 wins. A
        // null or empty list gives null.
        RecordInfo bestRecord = null;
        List<RecordInfo> smartList = new ArrayList<>();
        if(recordInfos != null && !recordInfos.isEmpty()) {
            bestRecord = recordInfos.get(0);
            long releaseTime = alarmMessage.getTime();
            double min = Math.min(Math.abs(bestRecord.getStartTime() - releaseTime), Math.abs(releaseTime - bestRecord.getEndTime()));

            for (int i = 0; i < recordInfos.size(); i++) {
                long startTime = recordInfos.get(i).getStartTime();
                long endTime = recordInfos.get(i).getEndTime();
                if (releaseTime >= startTime && releaseTime < endTime) {
                    smartList.add(recordInfos.get(i));
                } else {
                    long cur = Math.min(Math.abs(startTime - releaseTime),
                            Math.abs(releaseTime - endTime));
                    // A strict less-than keeps the earlier record when two distances tie.
                    if (cur < min) {
                        min = cur;
                        bestRecord = recordInfos.get(i);
                    }
                }
            }

            // Any containing record beats every nearby one, and the first containing record in
            // list order is used.
            if (!smartList.isEmpty()) {
                bestRecord = smartList.get(0);
            }

        }
        return bestRecord;
    }

    /**
     * 根据录像和设备信息设置播放源的密码和界面状态
     */
    private void applyPlayerSource(PlayerSource source) {
        // Does nothing without a loaded record. It looks up the channel by the record's serial and
        // index, stores it on the window as "channelInfo", and finds the device by the channel's
        // device UUID. A RecordPlayerSource switches to file-name playback when the device has the
        // PlaybackByFilename ability and the record is not PrivateCloud.
        String password = null;
        if (this.recordInfo != null) {
            RecordInfo record = this.recordInfo;
            UniDeviceInfo device = null;
            UniChannelInfo channel = null;
            try {
                channel = (UniChannelInfo) AppEnvironment.channelService().getChannel(this.recordInfo.getDeviceSnCode(), this.recordInfo.getChannelIndex());
                if (channel != null) {
                    videoView.putSerializableProperty(getWindowId(), "channelInfo", channel);
                    device = (UniDeviceInfo) AppEnvironment.getDeviceService().getDevice(channel.getDeviceUuid());
                    if (device != null && source != null && source instanceof RecordPlayerSource
                            && device.hasAbility(UniDeviceInfo.Abilitys.PlaybackByFilename)
                            && this.recordInfo.getType() != RecordInfo.RecordType.PrivateCloud) {
                        ((RecordPlayerSource) source).setFileName(this.recordInfo.getFileName());
                    }
                } else {
                    device = null;
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if (channel != null && device != null && record != null) {
                boolean encrypted;
                // A channel encrypt value of 1 means encrypted. Record sources take the device's
                // encrypt mode and saved device password. Cloud sources refresh the download bar
                // and take the record's encrypt mode and saved cloud password.
                if (channel.getEncrypt() == 1) {
                    encrypted = true;
                } else {
                    encrypted = false;
                }
                boolean isRecordSource = source instanceof RecordPlayerSource;
                boolean isCloudSource = source instanceof CloudPlayerSource;
                int encryptMode;
                if (isRecordSource) {
                    if (source != null) {
                        ((EncryptablePlayerSource) source).setEncrypted(encrypted);
                    }
                    encryptMode = device.getEncryptMode();
                    if (encryptMode == 1) {
                        password = AppEnvironment.passwordService().getDevicePassword(channel.getDeviceSnCode());
                    }
                } else if (isCloudSource) {
                    refreshDownloadState(record);
                    encryptMode = record.getEncryptMode();
                    if (encryptMode == 1) {
                        password = AppEnvironment.passwordService().getCloudPassword(channel.getDeviceSnCode());
                    }
                } else {
                    encryptMode = 0;
                }
                // Password rules: an unencrypted non-cloud source plays with "" and CAN_PLAY set
                // to true. Encrypt mode 1 uses the saved password; if none is saved, cloud falls
                // back to the serial and record to "". Any other mode uses the serial. For
                // example, a cloud source with mode 0 gets the serial.
                if (!encrypted && !isCloudSource) {
                    videoView.putSerializableProperty(getWindowId(), "lc.player.property.CAN_PLAY", true);
                    password = "";
                } else if (encryptMode == 1) {
                    if (TextUtils.isEmpty(password)) {
                        if (isCloudSource) {
                            password = channel.getDeviceSnCode();
                        } else {
                            password = "";
                        }
                    }
                } else {
                    password = channel.getDeviceSnCode();
                }
                videoView.setPassword(getWindowId(), password);
            }
            ((AlarmVideoController) presenter).clearQueryState(0);
            if (alarmMessage != null) {
                getTitleBar().setTitleTextCenter(alarmMessage.getName());
            }
            if (record != null) {
                portraitSeekBar.setAbsoluteStartTime(record.getStartTime());
                portraitSeekBar.setAbsoluteEndTime(record.getEndTime());
                landscapeSeekBar.setAbsoluteStartTime(record.getStartTime());
                landscapeSeekBar.setAbsoluteEndTime(record.getEndTime());
                snapshotIcon.setSelected(false);
                snapshotIcon.setEnabled(false);
                portraitSeekBar.setRecordProgressBarTouchable(true);
                landscapeSeekBar.setRecordProgressBarTouchable(true);
            }
            // Without channel flag 64, share and download stay disabled even for cloud records.
            if (!PlayUtils.checkChannelFlag(channel, 64)) {
                shareIcon.setEnabled(false);
                downloadProgressBar.setEnabled(false);
                downloadProgressBar.setAlpha(0.3f);
            }
            // CloudVideoMsg records cannot be shared or downloaded here, and the PLAYER_AUDIO
            // property is set on the window.
            if (record.getEventType() == RecordInfo.RecordEventType.CloudVideoMsg) {
                downloadProgressBar.setEnabled(false);
                downloadProgressBar.setAlpha(0.3f);
                shareIcon.setEnabled(false);
                videoView.putSerializableProperty(getWindowId(), "lc.player.property.PLAYER_AUDIO", true);
            }
            ((PlaybackPresenter) presenter).setPlaybackControlsEnabled(getWindowId(), true);
        }
    }

    /**
     * Turns a record into the window's player source; null does nothing. A playing or paused
     * window is stopped first so the new source replaces it. PublicCloud records get a
     * CloudPlayerSource and enable share and download. Other records get a time-ranged
     * RecordPlayerSource with them disabled, plus platform login details under private deployment.
     * A non-numeric channel index throws NumberFormatException.
     */
    void loadRecord(RecordInfo record) {
        if (record != null) {
            if (recordIcon.isEnabled()) {
                recordIcon.setEnabled(false);
            }
            boolean cameraExist = videoView.isCameraExist(getWindowId());
            if (cameraExist && (videoView.getPlayState(getWindowId()) == PlayState.PLAYING || videoView.getPlayState(getWindowId()) == PlayState.PAUSE)) {
                videoView.stopPlayer(getWindowId());
            }
            this.recordInfo = record;
            if (this.recordInfo.getType() == RecordInfo.RecordType.PublicCloud) {
                shareIcon.setEnabled(true);
                downloadProgressBar.setEnabled(true);
                downloadProgressBar.setAlpha(1.0f);
                CloudPlayerSource cloudSource = new CloudPlayerSource(this.recordInfo.getDeviceSnCode(),
                        Integer.valueOf(this.recordInfo.getChannelIndex()).intValue());
                cloudSource.seekTo(0);
                cloudSource.setRecordId(this.recordInfo.getId());
                // Cloud record type 5 is used for every cloud record loaded here, and each source
                // is marked encrypted; applyPlayerSource sets the actual password later.
                cloudSource.setCloudRecordType(5);
                cloudSource.setEncrypted(true);
                cloudSource.setRegion(this.recordInfo.getRegion());
                cloudSource.setCloudUrl(this.recordInfo.getCloudUrl());
                cloudSource.setEventType(this.recordInfo.getEventType().getDescription());
                if (!cameraExist) {
                    videoView.addCloudRecordCamera(getWindowId(), cloudSource);
                } else {
                    videoView.addCloudRecordCamera(getWindowId(), cloudSource);
                }
            } else {
                shareIcon.setEnabled(false);
                downloadProgressBar.setEnabled(false);
                downloadProgressBar.setAlpha(0.3f);
                RecordPlayerSource recordSource = new RecordPlayerSource();
                recordSource.setDeviceSn(this.recordInfo.getDeviceSnCode());
                recordSource.setChannelId(Integer.valueOf(this.recordInfo.getChannelIndex()).intValue());
                recordSource.setEncrypted(true);
                recordSource.setStartTime(this.recordInfo.getStartTime());
                recordSource.setEndTime(this.recordInfo.getEndTime());
                recordSource.seekTo(0);
                if (AppEnvironment.getAppConfig().isPrivateDeployment()) {
                    recordSource.setDevPlatform(record.getDevPlatform());
                    recordSource.setLoginUsername(record.getUsername());
                    recordSource.setLoginPassword(record.getPassword());
                    recordSource.setLoginDeviceSn(record.getDeviceSnCode());
                    recordSource.setStreamType(record.getStreamType());
                    recordSource.setRecordEventType(record.getRecordEventType());
                    recordSource.setPlatformLogin(true);
                }
                if (!cameraExist) {
                    videoView.addRecordCamera(getWindowId(), recordSource);
                } else {
                    videoView.addRecordCamera(getWindowId(), recordSource);
                }
            }
            portraitSeekBar.resetProgress();
            landscapeSeekBar.resetProgress();
            portraitSeekBar.setAbsoluteStartTime(this.recordInfo.getStartTime());
            portraitSeekBar.setAbsoluteEndTime(this.recordInfo.getEndTime());
            landscapeSeekBar.setAbsoluteStartTime(this.recordInfo.getStartTime());
            landscapeSeekBar.setAbsoluteEndTime(this.recordInfo.getEndTime());
            // Integer division drops the fraction: start 1000000 and end 1065500 give 65 seconds.
            durationSec = (int) ((this.recordInfo.getEndTime() - this.recordInfo.getStartTime()) / 1000L);
        }
    }

    /**
     * Shows a saved task's status on the bar. null means no saved download and shows the record
     * button. 0 restores the stored progress. 3 shows the key-error or error state. 1 shows the
     * record button. 2 shows zero progress with waiting text. onDownloadTaskUpdated then attaches
     * a listener if the task is still active.
     */
    private void onUpdateDownloadProgressBar(Message message) {
        CloudRecord cloudRecord = (CloudRecord) message.obj;
        if (cloudRecord == null) {
            downloadProgressBar.showRecordState();
        } else {
            LogUtils.debug(logTag, "onUpdateDownloadProgressBar: " + cloudRecord.getDownloadStatus());
            int state = cloudRecord.getDownloadStatus();
            if (state == 0) {
                downloadProgressBar.restoreProgress(cloudRecord.getDownloadedSize(), cloudRecord.getProgress(), cloudRecord.getSize());
                downloadProgressBar.showDownloadingText();
            } else if (state == 3) {
                if (cloudRecord.getErrorCode() == 11) {
                    downloadProgressBar.showKeyErrorState();
                } else {
                    downloadProgressBar.showErrorState();
                }
            } else if (state == 1) {
                downloadProgressBar.showRecordState();
            } else if (state == 2) {
                downloadProgressBar.restoreProgress(0L, 0.0F, cloudRecord.getSize());
                downloadProgressBar.showWaitingText();
            }
            onDownloadTaskUpdated(cloudRecord);
        }
    }

    /**
     * 在后台读取当前录像的下载状态并刷新下载进度条
     */
    private void refreshDownloadState(RecordInfo record) {
        // Does nothing without a record. A local file marks the download finished without asking
        // the manager. Otherwise the manager is created if needed, and the saved entry is read and
        // reconciled on a TaskExecutor thread; the result goes back to the UI thread inside a
        // Message.
        if (record != null) {
            if (hasLocalVideoFile()) {
                downloadProgressBar.showFinishedState();
            } else {
                ProcessDownManager.createInstance(getActivity().getApplicationContext());
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            ProcessDownManager manager = ProcessDownManager.getInstance();
                            if (manager != null) {
                                CloudRecord cloudRecord = AppEnvironment.getDownloadRecordDao().findById(recordInfo.getId());
                                // The manager's live state beats the stored status. An active task
                                // becomes 0 with its live progress, a queued one becomes 2, and
                                // anything else not finished becomes 3, so an interrupted download
                                // shows as failed.
                                if (cloudRecord != null) {
                                    if (manager.isTaskActive(cloudRecord)) {
                                        cloudRecord.setDownloadStatus(0);
                                        cloudRecord.setProgress(manager.findTask(recordInfo).getProgress());
                                    } else if (manager.isTaskQueued(cloudRecord)) {
                                        cloudRecord.setDownloadStatus(2);
                                    } else if (cloudRecord.getDownloadStatus() != 1) {
                                        cloudRecord.setDownloadStatus(3);
                                    }
                                }
                                final Message message = Message.obtain();
                                message.obj = cloudRecord;
                                // Attachment is checked again because the fragment may detach
                                // while the lookup runs.
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            onUpdateDownloadProgressBar(message);
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Detaches every listener in downloadListeners from ProcessDownManager and skips this when no
     * manager exists. It runs before a new listener is attached, on cancel, on retry and when the
     * view is destroyed.
     */
    @Override
    protected void prepareDownloadTask() {
        for (AlarmDownloadListener listener : downloadListeners) {
            if (ProcessDownManager.getInstance() != null) {
                ProcessDownManager.getInstance().removeListener(listener.downloadInfo, listener);
            }
        }
    }

    /**
     * 弹出功能对话框
     */
    private void showMessagePopup() {
        // Pauses playback before the popup covers the video; the popup's dismiss callback resumes
        // it. The cloud password falls back to the device ID when none is saved. With message
        // switching the popup gets the message list, or the single message when there is no list.
        // Without switching it shows one image: the cover URL, else the record thumbnail, else "".
        if (alarmMessage != null) {
            pauseForPopup();
            AppEnvironment.getStatistics().onEvent(getActivity(), "B11_message_see_alarm_message_cover", "B11_message_see_alarm_message_cover");
            AlarmPicturePopup messagePopup = new AlarmPicturePopup(getActivity(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new AlarmPicturePopup.PopupListener() {
                @Override
                public void onShown() {

                }

                @Override
                public void onDismissed() {
                    resumeAfterPopup();
                }
            });
            messagePopup.setActivity(getActivity().getSupportFragmentManager(),getActivity());
            String deviceId = alarmMessage.getDeviceId();
            String password = AppEnvironment.passwordService().getCloudPassword(deviceId);
            if (TextUtils.isEmpty(password)) {
                password = deviceId;
            }
            messagePopup.setPassword(password);
            if(isMessageSwitchSupported){
                if(getArguments().containsKey("ALARM_MESSAGE_LIST")){
                    ArrayList<UniAlarmMessageInfo> alarmMessageList = (ArrayList<UniAlarmMessageInfo>) getArguments().getSerializable("ALARM_MESSAGE_LIST");
                    messagePopup.showAlarmList(alarmMessageList, alarmMessage);
                }else{
                    messagePopup.showAlarm(alarmMessage);
                }
            }else{
                String url = getCoverUrl(alarmMessage);
                if (TextUtils.isEmpty(url)) {
                    if (recordInfo != null) {
                        messagePopup.showSingleImage(recordInfo.getBackgroudThumbUrl(), alarmMessage.getDeviceId());
                    } else {
                        messagePopup.showSingleImage("", alarmMessage.getDeviceId());
                    }
                } else {
                    messagePopup.showSingleImage(url, deviceId);
                }
            }

            // Closing the popup calls onPopupDismissed, and saving its picture calls onSuccess or
            // onFailure.
            messagePopup.setDismissCallback(this);

            messagePopup.setSaveCallback(this);

            messagePopup.showAtLocation(getRootView(), Gravity.BOTTOM | Gravity.LEFT, 0, 0);

            // The slide guide is shown only when message switching is on and its preference key is
            // still false.
            if (!PreferencesHelper.getInstance(getActivity()).getBoolean("media_play_is_cover_preview_guide_shown") && isMessageSwitchSupported) {
                TipDialog tipDialog = new TipDialog.Builder().setPosition(Gravity.CENTER).setMarginTop(0)
                        .setImageRes(PlayModuleResources.mipmap.play_module_guide_videotape_slide).setTipKey("media_play_is_cover_preview_guide_shown").build();
                tipDialog.show(getActivity().getSupportFragmentManager(), tipDialog.getClass().getName());
            }
        }
    }

    /**
     * Opens the picture popup fragment for the current message.
     */
    private void showCurrentAlarmPopup() {
        showAlarmPopupFragment(alarmMessage);
    }

    /**
     * 弹出对话框
     */
    private void showAlarmPopupFragment(UniAlarmMessageInfo messageInfo) {
        // Reuses the ImageAlarmFragment found by its class-name tag, or adds a new one to
        // root_layout on the back stack. The password, message list and image URL are worked out
        // the same way as in showMessagePopup. An existing fragment gets its arguments updated in
        // place and is shown again.
        if(messageInfo != null) {
            ImageAlarmFragment alarmFragment = (ImageAlarmFragment)getFragmentManager().findFragmentByTag(ImageAlarmFragment.class.getSimpleName());
            String deviceId = messageInfo.getDeviceId();
            ArrayList<UniAlarmMessageInfo> alarmMessageList = null;
            String password = AppEnvironment.passwordService().getCloudPassword(deviceId);
            if (TextUtils.isEmpty(password)) {
                password = deviceId;
            }
            if(isMessageSwitchSupported){
                if(getArguments().containsKey("ALARM_MESSAGE_LIST")){
                    alarmMessageList = (ArrayList<UniAlarmMessageInfo>) getArguments().getSerializable("ALARM_MESSAGE_LIST");
                }
                else{
                    alarmMessageList = null;
                }
            }
            // With no cover URL the record thumbnail is used, and without a record the URL stays
            // empty.
            String url = getCoverUrl(messageInfo);
            if (TextUtils.isEmpty(url)) {
                if (recordInfo != null) {
                    url = recordInfo.getBackgroudThumbUrl();
                }
            }
            if (alarmFragment == null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("IS_MESSAGE_SWITCH_SUPPORT", isMessageSwitchSupported);
                bundle.putString("DEVICE_SNCODE", deviceId);
                bundle.putString("CLOUD_PASSWORD", password);
                bundle.putSerializable("ALARM_MESSAGE_LIST", alarmMessageList);
                bundle.putSerializable("MESSAGE_INFO", messageInfo);
                bundle.putString("SINGLE_IMAGE_URL", url);
                alarmFragment = ImageAlarmFragment.newInstance(bundle);
                getFragmentManager().beginTransaction()
                        .add(PlayModuleResources.id.root_layout, alarmFragment, ImageAlarmFragment.class.getSimpleName())
                        .setCustomAnimations(PlayModuleResources.anim.play_module_popup_window_enter, PlayModuleResources.anim.play_module_popup_window_exit)
                        .addToBackStack(null).commitAllowingStateLoss();
                alarmFragment.setResultListener(this);
                alarmFragment.setDismissCallback(this);
                // The fragment's lifecycle listener pauses playback when it appears and resumes it
                // when it goes away.
                alarmFragment.setLifecycleListener(new AlarmPicturePopup.PopupListener() {
                    @Override
                    public void onShown() {
                        pauseForPopup();
                    }

                    @Override
                    public void onDismissed() {
                        resumeAfterPopup();
                    }
                });
            } else {
                Bundle args = alarmFragment.getArguments();
                args.putBoolean("IS_MESSAGE_SWITCH_SUPPORT", isMessageSwitchSupported);
                args.putString("DEVICE_SNCODE", deviceId);
                args.putString("CLOUD_PASSWORD", password);
                args.putSerializable("ALARM_MESSAGE_LIST", alarmMessageList);
                args.putSerializable("MESSAGE_INFO", messageInfo);
                args.putString("SINGLE_IMAGE_URL", url);
                // The existing fragment reloads the updated arguments, and its callbacks are set
                // again because this fragment's state may have changed.
                alarmFragment.loadArguments(args, false);

                alarmFragment.setDismissCallback(this);
                alarmFragment.setLifecycleListener(new AlarmPicturePopup.PopupListener() {
                    @Override
                    public void onShown() {
                        pauseForPopup();
                    }

                    @Override
                    public void onDismissed() {
                        resumeAfterPopup();
                    }
                });

                getFragmentManager().beginTransaction().show(alarmFragment).commitAllowingStateLoss();
            }
            if (!PreferencesHelper.getInstance(getActivity()).getBoolean("media_play_is_cover_preview_guide_shown") && isMessageSwitchSupported) {
                TipDialog tipDialog = new TipDialog.Builder().setPosition(Gravity.CENTER).setMarginTop(0)
                        .setImageRes(PlayModuleResources.mipmap.play_module_guide_videotape_slide).setTipKey("media_play_is_cover_preview_guide_shown").build();
                tipDialog.show(getActivity().getSupportFragmentManager(), tipDialog.getClass().getName());
            }
        }
    }

    /**
     * Toast shown when the popup saved its picture.
     */
    @Override
    public void onSuccess(){
        showToast(PlayModuleResources.string.play_module_message_big_pic_save);
    }

    /**
     * Toast shown when saving the popup picture failed.
     */
    @Override
    public void onFailure(){
        showToast(PlayModuleResources.string.mobile_common_bec_common_timeout);
    }

    /**
     * A playing or paused window gets its controls redrawn by hiding and then showing them. Any
     * other state except LOADING gets the play button, so a loading spinner is left alone.
     */
    private void refreshPlayState() {
        int windowId = getWindowId();
        PlayState mState = videoView.getPlayState(windowId);
        if (videoView.isCameraExist(windowId) && (mState == PlayState.PAUSE || mState == PlayState.PLAYING)) {
            presenter.hidePlayerControls(windowId);
            presenter.showPlayerControls(windowId);
        } else if (videoView.getPlayState(windowId) != PlayState.LOADING) {
            presenter.showPlayButton(windowId);
        }
    }

    /**
     * Decrypt callbacks use this to show the controls on the UI thread, and only while the
     * fragment is attached.
     */
    private void showPlayerControlsOnUiThread(final int windowId) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    presenter.showPlayerControls(windowId);
                }
            });
        }
    }

    /**
     * Loads the current message's cover, decrypted with the saved cloud password or the device
     * serial when none is saved. Without a URL the default cover and the controls are shown.
     * Decrypt errors mark the URL true in imageLoadStates and refresh the play state unless a
     * query is pending; success marks it false and shows the controls.
     */
    private void showCoverPreviewByPassword(){
        LogUtils.debug(logTag, "showCoverPreviewByPassword");
        if(alarmMessage != null){
            final String sn = alarmMessage.getDeviceId();
            String password = AppEnvironment.passwordService().getCloudPassword(sn);
            if (TextUtils.isEmpty(password)) {
                password = sn;
            }
            final String coverUrl = getCoverUrl(alarmMessage);
            final int windowId = getWindowId();
            if (TextUtils.isEmpty(coverUrl)) {
                //显示默认图
                presenter.showDefaultCover(windowId, PlayModuleResources.drawable.play_module_common_defaultcover_big);
                presenter.showPlayerControls(windowId);
            } else {
                ImageDecryptLoader mImageDecryptLoader = new ImageDecryptLoader(ImageDecryptLoader.encodePassword(password), sn, new ImageDecryptLoader.DecryptCallback() {
                    @Override
                    public void onError(int errorCode) {
                        if (imageLoadStates != null) {
                            imageLoadStates.put(coverUrl, true);
                        }
                        LogUtils.debug(logTag, "onError" + errorCode);
                        if(getActivity()!=null){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(!isQueryPending) {
                                        refreshPlayState();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onSuccess(String key) {
                        if (imageLoadStates != null) {
                            imageLoadStates.put(coverUrl, false);
                        }
                        LogUtils.debug(logTag, "onSuccess");
                        showPlayerControlsOnUiThread(windowId);
                    }
                });

                presenter.loadCover(windowId, coverUrl, imageLoadingListener, mImageDecryptLoader);
            }
        }
    }

    /**
     * Loads the cover for a message the user just selected, which may differ from alarmMessage. On
     * a decrypt error the play state is refreshed unless this is the current message and its query
     * is pending. On success the controls are redrawn.
     */
    private void showCoverPreview(final UniAlarmMessageInfo messageInfo) {
        LogUtils.debug(logTag, "showCoverPreviewByPassword");
        if(messageInfo != null){
            final String sn = messageInfo.getDeviceId();
            String password = AppEnvironment.passwordService().getCloudPassword(sn);
            if (TextUtils.isEmpty(password)) {
                password = sn;
            }
            final int windowId = getWindowId();
            final String coverUrl = getCoverUrl(messageInfo);
            if (TextUtils.isEmpty(coverUrl)) {
                //显示默认图
                presenter.showDefaultCover(windowId, PlayModuleResources.drawable.play_module_common_defaultcover_big);
                presenter.showPlayerControls(windowId);
            } else {
                ImageDecryptLoader mImageDecryptLoader = new ImageDecryptLoader(ImageDecryptLoader.encodePassword(password), sn, new ImageDecryptLoader.DecryptCallback() {
                    @Override
                    public void onError(int errorCode) {
                        if (imageLoadStates != null) {
                            imageLoadStates.put(coverUrl, true);
                        }
                        LogUtils.debug(logTag, "onError" + errorCode);
                        if(getActivity()!=null){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!messageInfo.equals(alarmMessage) || !isQueryPending) {
                                        refreshPlayState();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onSuccess(String key) {
                        if (imageLoadStates != null) {
                            imageLoadStates.put(coverUrl, false);
                        }
                        LogUtils.debug(logTag, "onSuccess");
                        if(getActivity()!=null){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    presenter.hidePlayerControls(windowId);
                                    presenter.showPlayerControls(windowId);
                                }
                            });
                        }
                    }
                });

                presenter.loadCover(windowId, coverUrl, imageLoadingListener, mImageDecryptLoader);
            }
        }
    }

    /**
     * Opens the password input dialog with the given error text, and only when a message exists.
     */
    private void showPasswordErrorDialog(int windowId, int errorRes) {
        if (alarmMessage != null) {
            DayNightHelper.showPasswordInputDialog(getActivity(), this, windowId, false, errorRes);
        }
    }

    /**
     * Caps a seek 3 seconds before the end: with durationSec 60, 58 becomes 57 and 40 stays 40.
     */
    private int clampPosition(int cut) {
        return cut >= (durationSec - 3) ? (durationSec - 3) : cut;
    }

    /**
     * 修改播放器状态为静止状态
     */
    private void setPlayerPaused(boolean isPaused) {
        // Forwards the paused flag to the app provider, which holds the app-wide play state.
        AppEnvironment.getAppProvider().setPlayStatePaused(isPaused);
    }

    /** Pauses a playing window while a popup covers it; resumeAfterPopup plays it on. */
    private void pauseForPopup() {
        // The flag records whether this call itself paused a playing window, so a window the user
        // paused stays paused later.
        pausedForPopup = videoView.getPlayState(getWindowId()) == PlayState.PLAYING;
        if (pausedForPopup) {
            videoView.pausePlayer(getWindowId());
        }
    }

    /**
     * Resumes only a window this class paused that is still paused, so a stop during the popup is
     * kept. The flag is cleared either way, so the next popup starts fresh.
     */
    private void resumeAfterPopup() {
        if (pausedForPopup && videoView.getPlayState(getWindowId()) == PlayState.PAUSE) {
            playWithNetworkCheck(getWindowId());
        }
        pausedForPopup = false;
    }

    /**
     * Returns the first picture URL, or the message thumbnail when the list is empty. Unlike
     * getCurrentCoverUrl it never falls back to the record thumbnail.
     */
    private String getCoverUrl(UniAlarmMessageInfo alarmMessageInfo) {
        List<String> picUrlList = alarmMessageInfo.getPicurlArray();
        return picUrlList.isEmpty() ? alarmMessageInfo.getThumbUrl() : picUrlList.get(0);
    }
}
