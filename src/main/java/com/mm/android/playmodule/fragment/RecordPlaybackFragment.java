/*
 * Abstract base for a fragment that plays back one recorded video and lets the user snapshot,
 * record, share, download or delete it. readArguments must fill recordInfo first, since most
 * actions return early while it is null. Icon clicks (tags 1, 2, 4) and view actions (7, 6) route
 * to the snapshot, record and share handlers. Play and pause go through togglePlayPause to either
 * playWithNetworkCheck or startPlayWithType, then handlePlayRequest. Downloads go through
 * downloadRecord and startDownload, and then either straight to the download manager or through
 * DownloadRunnable on TaskExecutor; a RecordDownloadEvent later updates the progress bar on the UI
 * thread.
 */
package com.mm.android.playmodule.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lorreno.videoview.Logger2;
import com.lorreno.videoview.PlayState;
import com.lorreno.videoview.PlayerSource;
import com.lorreno.videoview.source.CloudPlayerSource;
import com.lorreno.videoview.source.RecordPlayerSource;
import com.lorreno.videoview.source.EncryptablePlayerSource;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.mobilecommon.task.TaskExecutor;
import com.mm.android.mobilecommon.dialog.CommonDialog;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.cloud.CloudRecord;
import com.mm.android.mobilecommon.eventbus.event.MobileNetworkEvent;
import com.mm.android.mobilecommon.utils.CacheUtils;
import com.mm.android.mobilecommon.utils.DialogUtils;
import com.mm.android.mobilecommon.utils.NetworkUtils;
import com.mm.android.mobilecommon.utils.UriUtils;
import com.mm.android.mobilecommon.utils.ViewUtils;
import com.mm.android.mobilecommon.error.ErrorMessageUtils;
import com.mm.android.playmodule.PlayModuleResources;
import com.mm.android.playmodule.alarmrecord.event.RecordDownloadEvent;
import com.mm.android.playmodule.controller.PlaybackPresenter;
import com.mm.android.playmodule.downloadmanager.process.ProcessDownManager;
import com.mm.android.playmodule.dialog.PasswordDialog;
import com.mm.android.playmodule.handler.ImageTaskHolder;
import com.mm.android.playmodule.ui.DownloadProgressBar;
import com.mm.android.playmodule.utils.DayNightHelper;
import com.mm.android.playmodule.utils.FileNameUtils;
import com.mm.android.playmodule.utils.TimeLogger;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class RecordPlaybackFragment extends BasePlaybackFragment implements PasswordDialog.PasswordCallback {
    public static final int REQUEST_CODE = 17;

    /**
     * Filled from the CHANNEL_UUID argument by readArguments; stays null when that argument is
     * absent.
     */
    protected String channelUuid;

    /**
     * Looked up in initViews; onRecordDownloadStarted switches it to its stopped state with the
     * record's size.
     */
    protected DownloadProgressBar downloadProgressBar;

    /**
     * Per-image-URI flags read by isLoading. A URI counts only when its entry is present and
     * false, and onLoadingComplete stores false. So once a URI has completed, a later cancel or
     * failure for it also refreshes the window.
     */
    protected HashMap<String, Boolean> imageLoadStates = new HashMap<>();

    /**
     * The record this fragment shows; null until readArguments finds MediaPlayBackRecordItem.
     * Download, share, delete, snapshot and record actions check it first.
     */
    protected RecordInfo recordInfo;

    /**
     * Queued on TaskExecutor by startDownload only when the resolved key is non-empty and differs
     * from the device serial, and it carries that key into the task.
     */
    private class DownloadRunnable implements Runnable {
        String key;
        DownloadRunnable(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        @Override
        public void run() {
            // A record with no stored cloud task gets a new task keyed by its device serial code.
            // An existing one is reset instead: state 2, zero progress and bytes, error code -1,
            // and the new key. It is then saved through pauseAndSave and reported to
            // onDownloadTaskUpdated.
            CloudRecord cloudRecord = AppEnvironment.getDownloadRecordDao().findById(recordInfo.getId());
            if (cloudRecord == null) {
                ArrayList<RecordInfo> infos = new ArrayList<>();
                infos.add(recordInfo);
                AppEnvironment.getDownloadManager().createDownloadTasks(infos, recordInfo.getDeviceSnCode(), getKey());
            } else {
                prepareDownloadTask();
                cloudRecord.setDownloadStatus(2);
                cloudRecord.setProgress(0.0F);
                cloudRecord.setEncryptKey(getKey());
                cloudRecord.setErrorCode(-1);
                cloudRecord.setDownloadedSize(0L);
                ProcessDownManager.getInstance().pauseAndSave(cloudRecord);
                onDownloadTaskUpdated(cloudRecord);
            }
        }
    }

    /**
     * Image-loader callbacks that ask the presenter to redraw this fragment's window when a load
     * ends, then fall through to the default listener behaviour.
     */
    protected SimpleImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {
        @Override public void onLoadingCancelled(String imageUri, View view) {
            // A cancel forces a redraw only for a URI whose state entry is false.
            if (isLoading(imageUri)) {
                if (presenter != null) presenter.refreshView(getWindowId());
            }

            super.onLoadingCancelled(imageUri, view);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Marks the URI with false, which is the value isLoading tests for.
            if (imageLoadStates != null) imageLoadStates.put(imageUri, false);
            if (presenter != null) presenter.refreshView(getWindowId());

            super.onLoadingComplete(imageUri, view, loadedImage);
        }

        @Override public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // A missing file always triggers a redraw; any other failure does so only when
            // isLoading holds. A null cause fails the instanceof test.
            if (failReason.getCause() instanceof FileNotFoundException || isLoading(imageUri)) {
                if (presenter != null) presenter.refreshView(getWindowId());
            }

            super.onLoadingFailed(imageUri, view, failReason);
        }
    };

    protected ImageView shareIcon;

    protected ImageView recordIcon;

    protected ImageView snapshotIcon;

    /**
     * Password confirmation is ignored here; subclasses can override it to act on the entered
     * password.
     */
    @Override
    public void onConfirm(int requestCode, String pwd) {
    }

    @Override
    public void onCancel2() {
        // Releases the helper on cancel, the same step onDestroy takes.
        DayNightHelper.release(getActivity());
    }

    /**
     * Checks the entry for null before negating it, because unboxing a missing Boolean would
     * throw. Example: {u=false} gives true, {u=true} gives false, and an absent u gives false.
     */
    private boolean isLoading(String imageUri) {
        return imageLoadStates != null && imageLoadStates.get(imageUri) != null &&!imageLoadStates.get(imageUri);
    }

    /**
     * Hook with an empty default, called by DownloadRunnable after a task reset and by
     * onRecordDownloadStarted on the UI thread.
     */
    protected void onDownloadTaskUpdated(CloudRecord cloudRecord){
    }

    /**
     * Hook with an empty default. startPlayWithType calls it right after showing the
     * mobile-network dialog, before the user has answered.
     */
    protected void onPlayCancelled(){
    }

    @Override
    public void onWindowStateChanged(int playStateOpen) {
        super.onWindowStateChanged(playStateOpen);
        // The snapshot and record icons start disabled in initViews and are enabled here only when
        // the opened window is this fragment's window.
        if (playStateOpen == getWindowId()) {
            snapshotIcon.setEnabled(true);
            recordIcon.setEnabled(true);
        }
    }

    @Override
    protected void onSnapshotTaken(String snapshotFilePath) {
        // Acts only when the window is still active: it reports the saved path to the presenter
        // first, then stops the player.
        if (videoView != null && videoView.isActive(getWindowId())) {
            presenter.onSnapshotSaved(getWindowId(), snapshotFilePath);
            videoView.stopPlayer(getWindowId());
        }
    }

    @Override
    protected void onSnapshotOrRecord(String snapshotPath, String message) {
        // The path and message arguments are not read. A paused selected window resumes with the
        // network check; any other known state except FINISHED starts fresh playback; a null state
        // does nothing.
        if (null != videoView) {
            int winId = videoView.getSelectedWinID();
            PlayState state = videoView.getPlayState(winId);
            if (state == PlayState.PAUSE) {
                playWithNetworkCheck(winId);
            } else if (state != null && state != PlayState.FINISHED) {
                startPlayback(winId);
            }
        }
    }

    @Override
    protected void readArguments() {
        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments bundle. A missing key leaves the matching field unchanged.
        if (getArguments().containsKey("MediaPlayBackRecordItem")) {
            recordInfo = (RecordInfo) getArguments().getSerializable("MediaPlayBackRecordItem");
        }

        if (getArguments().containsKey("CHANNEL_UUID")) {
            channelUuid = getArguments().getString("CHANNEL_UUID");
        }
    }

    public boolean hasRecord() {
        return recordInfo != null;
    }

    /**
     * Builds the expected file name from the device serial, the "C" marker and the start time,
     * takes the first path's bare name, and checks it against the .mp4 names in the download
     * directory. Returns false when recordInfo or the listing is null.
     */
    protected boolean hasLocalVideoFile() {
        boolean result = false;
        if (recordInfo != null) {
            ArrayList<String> videoFiles = FileNameUtils.listFileNames(AppEnvironment.getAppConfig().getDownloadPath(), ".mp4");
            String fileName = FileNameUtils.createRecordPaths(recordInfo.getDeviceSnCode(), "C", recordInfo.getStartTime())[0];
            fileName = FileNameUtils.getFileName(fileName);
            result = videoFiles != null && videoFiles.contains(fileName);
        }
        return result;
    }

    /**
     * Entry point of the delete flow, reached from onPageChanged at position 2. A record the
     * download manager still has a task for gets the task-aware dialog; other records get the
     * plain confirmation.
     */
    protected void deleteRecord() {
        if (recordInfo != null) {
            if (AppEnvironment.getDownloadManager().hasTaskFor(recordInfo)) {
                confirmDeleteWithTasks();
            } else {
                showDeleteConfirmDialog();
            }
        }
    }

    // Asks before deleting a record whose download task is still listed.
    private void confirmDeleteWithTasks() {
        // The lookup takes a list, so the single record is wrapped. Only the first task found is
        // used for the title and for removal.
        List<RecordInfo> infos = new ArrayList<>();
        infos.add(recordInfo);
        final List tasks = AppEnvironment.getDownloadManager().findTasksByRecords(infos);
        // If no task comes back after all, the plain confirmation is shown instead.
        if (!tasks.isEmpty()) {
            // Closes any open dialog first so only this one is on screen.
            dismissDialogs();
            CommonDialog dialog = new CommonDialog.CommonDialogBuilder(getActivity())
                    .setTitle(((CloudRecord) tasks.get(0)).getRecordName())
                    .setMessage(PlayModuleResources.string.play_module_download_manager_prepare_delete_running_task)
                    .setNegativeButton(PlayModuleResources.string.mobile_common_cancel, new CommonDialog.DialogButtonListener() {
                        @Override
                        public void onClick(CommonDialog paramCommonDialog, int paramInt, boolean isLongClick) {
                            dismissNetworkDialog();
                        }
                    })
                    .setPositiveButton(PlayModuleResources.string.mobile_common_title_del, new CommonDialog.DialogButtonListener() {
                        @Override
                        public void onClick(CommonDialog paramCommonDialog, int paramInt, boolean isLongClick) {
                            dismissNetworkDialog();
                            // The download task is removed before the server delete is requested.
                            AppEnvironment.getDownloadManager().removeTask((CloudRecord) tasks.get(0));
                            requestDeleteRecord();
                        }
                    }).create();
            dialog.show(getFragmentManager(), dialog.getClass().getName());
        } else {
            showDeleteConfirmDialog();
        }
    }

    private void showDeleteConfirmDialog() {
        // Same dismissal step as the task-aware dialog, so the two never stack.
        dismissDialogs();
        CommonDialog dialog = new CommonDialog.CommonDialogBuilder(getActivity())
                .setTitle(PlayModuleResources.string.play_module_media_play_file_delete_alert_dialog_message)
                .setNegativeButton(PlayModuleResources.string.mobile_common_cancel, new CommonDialog.DialogButtonListener() {
                    @Override
                    public void onClick(CommonDialog paramCommonDialog, int paramInt, boolean isLongClick) {
                        dismissNetworkDialog();
                    }
                })
                .setPositiveButton(PlayModuleResources.string.mobile_common_title_del, new CommonDialog.DialogButtonListener() {
                    @Override
                    public void onClick(CommonDialog paramCommonDialog, int paramInt, boolean isLongClick) {
                        dismissNetworkDialog();
                        requestDeleteRecord();
                    }
                }).create();
        dialog.show(getFragmentManager(), dialog.getClass().getName());
    }

    /**
     * Sends a one-element delete request (serial, channel index and event type) with a progress
     * dialog on screen. handleBusiness below hides the dialog and reports the outcome.
     */
    protected void requestDeleteRecord() {
        RecordInfo[] infos = new RecordInfo[1];
        infos[0] = recordInfo;
        List<RecordInfo> recordInfos = Arrays.asList(infos);
        showProgressDialog(PlayModuleResources.layout.play_module_common_progressdialog_layout);
        String uuid = recordInfo.getDeviceSnCode();
        AppEnvironment.getRecordService().deleteRecords(
                recordInfos,
                uuid,
                recordInfo.getChannelIndex(),
                recordInfo.getEventType(),
                new ImageTaskHolder() {
                    @Override
                    public void handleBusiness(Message msg) {
                        // The reply can arrive after the fragment is gone, so it returns before
                        // touching views or the activity.
                        if (!isFragmentActive()) return;
                        hideLoading();
                        boolean result = false;
                        // Only what == 1 carries a Boolean result in obj. Any other what counts as
                        // failure, and its arg1 is mapped to an error string.
                        if (msg.what == 1) {
                            result = (Boolean) msg.obj;
                        }
                        if (result) {
                            // On success it clears the cached records for the calendar passed in
                            // as REMOVE_PUBLIC_RECORD_CALENDAR, returns RESULT_OK and closes the
                            // activity.
                            Calendar calendar = (Calendar)getArguments().getSerializable("REMOVE_PUBLIC_RECORD_CALENDAR");
                            CacheUtils.clearRecordCache(calendar);
                            showToast(PlayModuleResources.string.play_module_delete_success);
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        } else {
                            showToast(ErrorMessageUtils.getErrorStringId(msg.arg1));
                        }
                    }
                }
        );
    }

    @Override
    public void onViewAction(View v, int actionId) {
        // Action 7 means snapshot and 6 means record; the superclass still sees every action
        // afterwards.
        if (actionId == 7) {
            onSnapshotClick();
        } else if (actionId == 6) {
            onRecordClick();
        }

        super.onViewAction(v, actionId);
    }

    /**
     * Called before an existing download task of the record is restarted.
     */
    protected abstract void prepareDownloadTask();

    /**
     * Resolves the record's key before queuing. When both arguments match, as from
     * downloadRecordByPath, the key is the cloud key stored for the device. An empty key or an
     * encryptMode of 0 falls back to the device serial. Only a distinct non-empty key goes through
     * DownloadRunnable; otherwise the serial doubles as the key. For example,
     * downloadRecordByPath("a") with encryptMode 0 ends in createDownloadTasks(infos, "a", "a").
     */
    protected void startDownload(String deviceSn, String key) {
        if (recordInfo != null) {
            ArrayList<RecordInfo> infos = new ArrayList<>();
            infos.add(recordInfo);
            if (TextUtils.equals(deviceSn, key)) {
                key = AppEnvironment.passwordService().getCloudPassword(deviceSn);
            }
            if (TextUtils.isEmpty(key) || recordInfo.getEncryptMode() == 0) {
                key = deviceSn;
            }
            if (!TextUtils.isEmpty(key) && !TextUtils.equals(key, deviceSn)) {
                TaskExecutor.execute(new DownloadRunnable(key));
            } else {
                AppEnvironment.getDownloadManager().createDownloadTasks(infos, deviceSn, key);
            }

            showToast(PlayModuleResources.string.play_module_download_manager_starting_download);
        }
    }

    /**
     * Three network cases. With no network it only shows a toast. On Wi-Fi it starts the download
     * at once. On mobile data it asks once while MobileNetworkEvent.needDownloadTip is true, and
     * otherwise starts directly.
     */
    protected void downloadRecord(String deviceSn, String key) {
        if (recordInfo != null) {
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                showToast(PlayModuleResources.string.mobile_common_bec_common_network_unusual);
            } else if (NetworkUtils.isWifiConnected(getActivity())) {
                startDownload(deviceSn, key);
            } else {
                if (MobileNetworkEvent.needDownloadTip) {
                    dismissDialogs();
                    CommonDialog.CommonDialogBuilder builder = new CommonDialog.CommonDialogBuilder(getActivity());
                    CommonDialog fragment = builder.setTitle(PlayModuleResources.string.mobile_common_media_play_mobile_network_tip_title)
                            .setMessage(PlayModuleResources.string.mobile_common_download_manager_use_mobile_msg)
                            .setNegativeButton(PlayModuleResources.string.mobile_common_cancel, new CommonDialog.DialogButtonListener() {
                                @Override
                                public void onClick(CommonDialog paramCommonDialog, int paramInt, boolean isLongClick) {
                                    dismissNetworkDialog();
                                }
                            })
                            .setPositiveButton(PlayModuleResources.string.play_module_continue_download, new CommonDialog.DialogButtonListener() {
                                @Override
                                public void onClick(CommonDialog paramCommonDialog, int paramInt, boolean isLongClick) {
                                    // Confirming clears the static flag, so later mobile-data
                                    // downloads in any instance start without asking; cancelling
                                    // leaves the flag set.
                                    startDownload(deviceSn, key);
                                    dismissNetworkDialog();
                                    MobileNetworkEvent.needDownloadTip = false;
                                }
                            }).create();
                    fragment.show(getActivity().getSupportFragmentManager(), "dialog");
                } else {
                    startDownload(deviceSn, key);
                }
            }
        }
    }

    /**
     * Passing the serial as both arguments makes startDownload look up the device's stored cloud
     * password as the key.
     */
    protected void downloadRecordByPath(String deviceSn) {
        downloadRecord(deviceSn, deviceSn);
    }

    /**
     * Sets pendingAction to 102, the same value startPlayback uses. The player is resumed in every
     * branch except the mobile-data dialog, where resuming waits for the confirm button. With no
     * network it still resumes and then shows a toast.
     */
    protected void playWithNetworkCheck(int winId) {
        pendingAction = 102;
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            videoView.resumePlayer(winId);
            showToast(PlayModuleResources.string.mobile_common_bec_common_network_unusual);
        } else if (NetworkUtils.isWifiConnected(getActivity())) {
            videoView.resumePlayer(winId);
        } else if (MobileNetworkEvent.needMobileTip) {
            dismissDialogs();
            DialogUtils.showMobileNetworkDialog(getActivity(),
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dismissNetworkDialog();
                        }
                    },
                    new CommonDialog.DialogButtonListener() {
                        @Override
                        public void onClick(CommonDialog paramCommonDialog, int paramInt, boolean isLongClick) {
                            videoView.resumePlayer(winId);
                            dismissNetworkDialog();
                            // Clearing this static flag stops the mobile-data dialog for every
                            // later play request.
                            MobileNetworkEvent.needMobileTip = false;
                        }
                    }
            );
        } else {
            videoView.resumePlayer(winId);
            showToast(
                    PlayModuleResources.string.mobile_common_media_play_mobile_network_tip_title);
        }
    }

    protected void startPlayWithType(int winId, int playType) {
        // Any source type is accepted here, but the cast below requires an
        // EncryptablePlayerSource.
        PlayerSource playerSource = videoView.getPlayerSource(winId);
        if (playerSource != null) {
            boolean isCloudRecord = playerSource instanceof CloudPlayerSource;
            boolean isLocalRecord = playerSource instanceof RecordPlayerSource;
            // Precondition: the window's source must be a EncryptablePlayerSource, or this cast throws.
            EncryptablePlayerSource mediaPlayerSource = (EncryptablePlayerSource) videoView.getPlayerSource(winId);

            String movePath = mediaPlayerSource.getMovePath();
            // A non-empty move path marks the window as playable through the CAN_PLAY property and
            // is then used as the play source.
            if (!TextUtils.isEmpty(movePath)) {
                videoView.putSerializableProperty(winId, "lc.player.property.CAN_PLAY", true);
            }
            String source = movePath;

            // Stored before the network checks, so it is set even when playback never starts.
            pendingAction = playType;
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                ((PlaybackPresenter) presenter).showNetworkError(getWindowId());
                showToast(PlayModuleResources.string.mobile_common_bec_common_network_unusual);
            } else if (NetworkUtils.isWifiConnected(getActivity())) {
                handlePlayRequest(winId, isLocalRecord, isCloudRecord, source, playerSource,
                        true);
            } else if (MobileNetworkEvent.needMobileTip) {
                dismissDialogs();
                DialogUtils.showMobileNetworkDialog(getActivity(),
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                dismissNetworkDialog();
                            }
                        },
                        new CommonDialog.DialogButtonListener() {
                            @Override
                            public void onClick(CommonDialog paramCommonDialog, int paramInt, boolean isLongClick) {
                                // After the mobile-data confirmation needPermission is false, so
                                // an encrypted record without a move path neither plays nor asks
                                // for storage permission.
                                handlePlayRequest(winId, isLocalRecord, isCloudRecord, source, playerSource, false);
                                dismissNetworkDialog();
                                MobileNetworkEvent.needMobileTip = false;
                            }
                        }
                );
                // Called as soon as the dialog is shown, not when the user cancels it.
                onPlayCancelled();
            } else {
                handlePlayRequest(winId, isLocalRecord, isCloudRecord, source, playerSource,
                        true);
                showToast(PlayModuleResources.string.mobile_common_media_play_mobile_network_tip_title);
            }
        }
    }

    /**
     * The first argument is the window id from startPlayWithType and is passed to videoView.play.
     * Example: a local record with encryptMode 1 and an empty move path on Wi-Fi calls
     * checkStoragePermission(0) and does not play here. With a move path, or with no record, it
     * always plays.
     */
    private void handlePlayRequest(int playType, boolean isLocalRecord, boolean isCloudRecord, String source, PlayerSource playerSource, boolean needPermission) {
        if (recordInfo != null && TextUtils.isEmpty(source)) {
            if ((isLocalRecord && recordInfo.getEncryptMode() == 1) || (isCloudRecord && ((CloudPlayerSource) playerSource).isEncrypted())) {
                if (needPermission) {
                    checkStoragePermission(0);
                }
            } else {
                videoView.play(playType);
            }
        } else {
            videoView.play(playType);
        }
    }

    /**
     * Uses play type 102, the same pending action that playWithNetworkCheck sets.
     */
    protected void startPlayback(int winId) {
        startPlayWithType(winId, 102);
    }

    protected void onRecordClick() {
        // Uses a 1200 ms fast-click window, longer than the default guard used for snapshots.
        if (ViewUtils.isFastClick(1200L)) return;
        if (!hasRecord()) return;
        startRecord(recordInfo.getDeviceSnCode());
    }

    protected void onSnapshotClick() {
        if (ViewUtils.isFastClick()) return;
        if (!hasRecord()) return;
        takeSnapshot(recordInfo.getDeviceSnCode());
    }

    @Override
    protected void initViews(View rootView) {
        // The tags 1, 2 and 4 set below are what onClick dispatches on. Snapshot and record stay
        // disabled until a window-open or PLAYING state enables them.
        snapshotIcon = (ImageView) rootView.findViewById(PlayModuleResources.id.iv_first_icon);
        snapshotIcon.setOnClickListener(this);
        recordIcon = (ImageView) rootView.findViewById(PlayModuleResources.id.iv_second_icon);
        recordIcon.setOnClickListener(this);
        shareIcon = (ImageView) rootView.findViewById(PlayModuleResources.id.iv_third_icon);
        shareIcon.setOnClickListener(this);

        snapshotIcon.setTag(Integer.valueOf(1));
        recordIcon.setTag(Integer.valueOf(2));
        shareIcon.setTag(Integer.valueOf(4));

        recordIcon.setEnabled(false);
        snapshotIcon.setEnabled(false);

        snapshotIcon.setImageResource(PlayModuleResources.drawable.play_module_livepreview_icon_screenshot_selector);
        recordIcon.setImageResource(PlayModuleResources.drawable.play_module_livepreview_icon_video_selector);
        shareIcon.setImageResource(PlayModuleResources.drawable.play_module_livepreview_icon_share_selector);

        downloadProgressBar = (DownloadProgressBar) rootView.findViewById(PlayModuleResources.id.download_progress_bar);
    }

    @Override
    public void onRecordStateChanged(int winId) {
        // Reacts only for the selected window. Starting a recording locks both seek bars and
        // stores the start time as a player property. Stopping unlocks them and saves the renamed
        // file.
        if (winId == videoView.getSelectedWinID()) {
            if (videoView.isRecording(winId)) {
                portraitSeekBar.setRecordProgressBarTouchable(false);
                landscapeSeekBar.setRecordProgressBarTouchable(false);
                recordIcon.setSelected(true);
                portraitSeekBar.setRecord(1);
                setRecordToolbarItem(getString(PlayModuleResources.string.play_module_video_media_start_record), PlayModuleResources.drawable.play_module_menu_record_hor_normal);
                Logger2.log("record", "onRecordStateChanged: System.currentTimeMillis() == " + System.currentTimeMillis());
                // Stores the start time as a player property so the stop branch can read it back
                // for renaming.
                videoView.putSerializableProperty(winId, "lc.player.property.PROPERTY_PLAYER_RECORD_START_TIME", Long.valueOf(System.currentTimeMillis()));
            } else {
                portraitSeekBar.setRecordProgressBarTouchable(true);
                landscapeSeekBar.setRecordProgressBarTouchable(true);
                recordIcon.setSelected(false);
                portraitSeekBar.setRecord(0);
                videoView.getStringProperty(winId, "lc.player.property.PROPERTY_PLAYER_SNAP_IMAGE_PATH");
                String recordFilePath = videoView.getStringProperty(winId, "lc.player.property.PLAYER_RECORD_PATH");
                // The time stored when this window's recording started; renameRecordFile uses it
                // with the recorded path.
                Long startTime = (Long) videoView.getSerializableProperty(winId, "lc.player.property.PROPERTY_PLAYER_RECORD_START_TIME");
                Logger2.log("record", "onRecordStateChanged: System.currentTimeMillis() == " + startTime);
                dismissDialogDelayed();
                int sourceType;
                // Cloud playback always reports source type 5; any other playback reports the
                // window's own source type.
                if (videoView.isCloudPlayback()) {
                    sourceType = 5;
                } else {
                    sourceType = videoView.getSourceType(winId);
                }
                String[] fileNames = renameRecordFile(startTime.longValue(), recordFilePath);
                if (null != recordListener) {
                    // The listener gets the second name returned by the rename.
                    recordListener.onRecordSaved(fileNames[1], videoView, sourceType);
                }
                DayNightHelper.stopRecordTimer(getHandler());
            }
        }
    }

    @Override
    public void onPlayerStateChanged(int winId) {
        // Counts a play/pause statistic for every state change of this window. PAUSE first stops
        // any running recording and disables the record icon and controls; PLAYING enables them.
        // Other states leave the UI as it is.
        if (winId == getWindowId()) {
            AppEnvironment.getStatistics().onEvent(getActivity().getApplicationContext(), "C02_playBack_playOrPause", "C02_playBack_playOrPause");
            if (PlayState.PAUSE == videoView.getPlayState(winId)) {
                if (videoView.isRecording(winId)) {
                    videoView.stopRecord(winId);
                }
                landscapeSeekBar.setPlay(false);
                recordIcon.setEnabled(false);
                portraitSeekBar.setPlay(false);
                portraitSeekBar.setControlEnabled(false);
            } else if (PlayState.PLAYING == videoView.getPlayState(winId)) {
                landscapeSeekBar.setPlay(true);
                landscapeSeekBar.setControlEnabled(true);
                snapshotIcon.setEnabled(true);
                recordIcon.setEnabled(true);
                portraitSeekBar.setPlay(true);
                portraitSeekBar.setProgressEnabled(true);
                portraitSeekBar.setMenuEnabled(true);
                portraitSeekBar.setControlEnabled(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The superclass handles the click first. Views without an Integer tag are then ignored.
        super.onClick(v);
        if (v.getTag() == null) return;
        if (!(v.getTag() instanceof Integer)) return;
        int tag = (Integer) v.getTag();
        if (tag == 1) {
            AppEnvironment.getStatistics().onEvent(getActivity(), "C06_playBack_snapshot", "C06_playBack_snapshot");
            onSnapshotClick();
        } else if (tag == 2) {
            onRecordClick();
        } else if (tag == 4) {
            shareRecord();
        }
    }

    /**
     * Returns an empty tag; subclasses can override it.
     */
    protected String getLogTag() {
        return "";
    }

    protected void checkStoragePermission(int requestCode) {
        // Passes this fragment as the permission callback target.
        DayNightHelper.requestStoragePermission(getActivity(),
                RecordPlaybackFragment.this, requestCode, false);
    }

    @Override
    public void onDestroy() {
        // Releases the helper before the superclass tears down.
        DayNightHelper.release(getActivity());
        super.onDestroy();
    }

    @Override
    public void onPageChanged(int newPos) {
        super.onPageChanged(newPos);
        // Position 2 starts the delete flow; every other position only gets the superclass
        // handling.
        switch (newPos) {
            case 2:
                deleteRecord();
                return;
        }
    }

    @Override
    public void onPause() {
        TimeLogger.log("fragment_on_pause_begin_time");
        int winId = getWindowId();
        PlayState state = videoView.getPlayState(winId);
        // A paused window is left as it is. A playing window is paused so it can be resumed; any
        // other state, including null, is stopped.
        if (state != PlayState.PAUSE) {
            if (state == PlayState.PLAYING) {
                videoView.pausePlayer(winId);
            } else {
                videoView.stopPlayer(winId);
            }
        }
        super.onPause();
        TimeLogger.log("fragment_on_pause_end_time");
    }

    /**
     * EventBus delivers this on a background thread, so it hops to the UI thread. It does nothing
     * when the activity is gone or the fragment is no longer active.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onRecordDownloadStarted(final RecordDownloadEvent event) {
        if(getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFragmentActive()) return;
                    final CloudRecord cloudRecord = event.getRecord();
                    if (cloudRecord != null) {
                        onDownloadTaskUpdated(cloudRecord);
                        downloadProgressBar.showStoppedState(cloudRecord.getSize());
                    }
                }
            });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Maps state to action. PAUSE resumes with the network check; null, STOPPED or FINISHED starts
     * fresh playback; PLAYING pauses. Any other state is ignored.
     */
    protected void togglePlayPause() {
        int winId = getWindowId();
        PlayState state = videoView.getPlayState(winId);
        if (state == PlayState.PAUSE) {
            playWithNetworkCheck(winId);
        } else if (state == null || state == PlayState.STOPPED || state == PlayState.FINISHED) {
            startPlayback(winId);
        } else if (state == PlayState.PLAYING) {
            videoView.pausePlayer(winId);
        }
    }

    /**
     * Play-state changes and retries both toggle this fragment's own window; the winId passed in
     * is not used.
     */
    @Override
    public void onPlayStateChanged(int winId) {
        togglePlayPause();
    }

    @Override
    public void onPlayStateRetry(int winId) {
        togglePlayPause();
    }

    protected void shareRecord() {
        // The statistic is sent before the fast-click guard, so every tap is counted, even ones
        // that are then ignored.
        AppEnvironment.getStatistics().onEvent(getActivity().getApplicationContext(), "C12_cloud_Record_Share", "C12_cloud_Record_Share");
        if (ViewUtils.isFastClick()) return;
        if (recordInfo == null) return;
        CloudRecord cloudRecord = ProcessDownManager.getInstance().findTask(recordInfo);
        // Sharing is refused while a download task for the record exists.
        if (cloudRecord != null) {
            showToast(PlayModuleResources.string.play_module_downloading_record);
            return;
        }
        // Builds the expected file name the same way as hasLocalVideoFile.
        String[] fileNames = FileNameUtils.createRecordPaths(recordInfo.getDeviceSnCode(), "C",
                recordInfo.getStartTime());
        ArrayList<String> videoFiles = FileNameUtils.listFileNames(AppEnvironment.getAppConfig().getDownloadPath(), ".mp4");
        String fullPath;
        String name = FileNameUtils.getFileName(fileNames[0]);
        fullPath = FileNameUtils.getFilePath(name);
        // Only a non-null listing that lacks the name blocks sharing. A null listing goes on to
        // share the expected path.
        if (videoFiles != null && !videoFiles.contains(name)) {
            showToast(PlayModuleResources.string.play_module_download_record_first);
        } else {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, UriUtils.getShareUri(getActivity(), Uri.parse("file://" + fullPath)));
            shareIntent.setType("video/*");
            startActivity(Intent.createChooser(shareIntent,
                    getString(PlayModuleResources.string.play_module_common_share)));
        }
    }
}
