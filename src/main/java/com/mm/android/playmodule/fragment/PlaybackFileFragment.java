/*
 * Plays one local video file, passed in through the fragment arguments, in window 0 of an
 * LCVideoView and manages its controls in portrait and landscape. readArguments stores the path
 * and its matching download record, onActivityCreated attaches a FileSource to the window, and the
 * player callbacks then enable the controls and keep the two progress bars in step. Seeking works
 * in two ways: a stopped player restarts from the start time stored on the FileSource, while a
 * paused or playing player seeks directly. The snapshot, share, rename and delete actions all work
 * on the filePath field, which a successful rename replaces.
 */
package com.mm.android.playmodule.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PlayerSource;
import com.lorreno.videoview.PlayState;
import com.lorreno.videoview.source.FileSource;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.mobilecommon.dialog.CommonDialog;
import com.mm.android.mobilecommon.dialog.EditNameDialog;
import com.mm.android.mobilecommon.entity.cloud.CloudRecord;
import com.mm.android.mobilecommon.eventbus.event.Event;
import com.mm.android.mobilecommon.utils.UriUtils;
import com.mm.android.mobilecommon.utils.ViewUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.PlayModuleResources;
import com.mm.android.playmodule.callback.VideoControllerCallback;
import com.mm.android.playmodule.controller.PlaybackPresenter;
import com.mm.android.playmodule.controller.VideoController;
import com.mm.android.playmodule.controller.VideoControllerImpl;
import com.mm.android.playmodule.presenter.PresenterBase;
import com.mm.android.playmodule.ui.PlayProgressBar;
import com.mm.android.playmodule.utils.DayNightHelper;
import com.mm.android.playmodule.utils.FileNameUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Every lookup uses window 0, because getWindowId always returns 0. The three fields filePath,
 * duration and recordItem are the state that the callbacks share.
 */
public class PlaybackFileFragment extends BasePlaybackFragment implements VideoControllerCallback {

    /**
     * Pulls a seek target that falls in the last 3 units of duration back by 3; with duration 60,
     * index 58 becomes 55 while index 56 is left alone. Until onRangeChanged runs, duration is 0,
     * so any index of -3 or more is reduced, for example 5 to 2.
     */
    private int adjustSeekIndex(int index) {
        if(index >= duration-3) {
            return index - 3;
        }
        return index;
    }

    public static final String TAG = "sample.MLRA";

    private ImageView screenshotIcon;
    private ImageView shareIcon;
    private ImageView renameIcon;

    private String filePath;
    /**
     * Set only by onRangeChanged as endTime minus startTime, and read only by the seek clamps;
     * onVideoLoaded uses a local variable of the same name and does not update this field.
     */
    private int duration;
    /**
     * The download record whose path equals filePath, or null if there is none; its path is
     * updated and saved after a successful rename.
     */
    CloudRecord recordItem = null;


    private void setKeepScreenOn(boolean state) {
        AppEnvironment.getMediaManager().setKeepScreenOn(state);
    }

    /**
     * Uses whatever filePath holds at call time, so the arguments must already have been read; the
     * source is registered under window 0, where the callbacks and getPlayerSource look it up
     * later.
     */
    private void startPlayback() {
        videoView.maximizeOrResume();
        videoView.setFreezeMode(true);
        FileSource player = new FileSource();
        player.setFilePath(filePath);
        player.setSourceType(1);
        videoView.setPlayerSource(getWindowId(), player);
    }

    private void shareRecord() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The local path is turned into a file URI and handed to UriUtils to get a URI that can be
        // shared, then sent with a video MIME type through a chooser.
        Uri uri = UriUtils.getShareUri(getActivity(), Uri.parse("file://" + filePath));
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("video/*");
        startActivity(Intent.createChooser(shareIntent, getString(PlayModuleResources.string.play_module_common_share)));
    }

    private void renameRecord() {
        AppEnvironment.getStatistics().onEvent(getActivity().getApplicationContext(), "H10_me_MyFiles_RecordDetail_Rename", "H10_me_MyFiles_RecordDetail_Rename");
        // With no path from the arguments, nothing happens apart from the statistics event above.
        if (filePath != null) {
            String mediaFileName = FileNameUtils.getDisplayName(filePath);
            Bundle data = new Bundle();
            data.putInt("TITLE", PlayModuleResources.string.play_module_file_manager_video_rename);
            data.putString("DEFAULT_NAME", mediaFileName);
            data.putInt("BOTTOM_TV_LEFT", PlayModuleResources.string.play_module_common_cancel_formatted);
            data.putInt("BOTTOM_TV_RIGHT", PlayModuleResources.string.play_module_common_confirm_formatted);
            EditNameDialog dlg = new EditNameDialog();
            dlg.setArguments(data);
            dlg.setCancelable(false);
            dlg.show(getActivity().getSupportFragmentManager(), getClass().getName());
            dlg.setHandler(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Only message 2 from the dialog triggers a rename, with msg.obj taken as the
                    // new name; every other message is ignored.
                    if (msg.what == 2) {
                        // Cuts off the storage root prefix and counts the underscore-separated
                        // parts of what remains; a remainder of "a_b_c.mp4" gives 3 parts and
                        // takes the simple path builder, while 4 or more parts use the full
                        // builder.
                        int rootLen = AppEnvironment.getStorageConfig().getRootPath().length();
                        String subString = filePath.substring(rootLen);
                        String[] strArr = subString.split("_");
                        String destPath;
                        if (strArr.length < 4) {
                            destPath = FileNameUtils.buildSimpleRenamedPath(filePath, (String) msg.obj);
                        } else {
                            destPath = FileNameUtils.buildRenamedPath(filePath, (String) msg.obj);
                        }
                        String srcPath = filePath;
                        // The thumbnail paths come from replacing every ".mp4" in each path with
                        // ".jpg".
                        String srcPicPath = filePath.replace(".mp4", ".jpg");
                        String destPicPath = destPath.replace(".mp4", ".jpg");

                        // The paired .jpg thumbnail is renamed only after the video rename succeeds,
                        // and its result is ignored. Only the video rename decides success.
                        boolean ret = UriUtils.renameFile(srcPath, destPath);
                        if (ret) {
                            UriUtils.renameFile(srcPicPath, destPicPath);
                        }

                        // The files are already renamed at this point; this check only controls UI
                        // feedback and the state updates that follow, so a detached fragment keeps
                        // the old filePath.
                        if (isActivityAlive()) {
                            if (ret) {
                                showToast(PlayModuleResources.string.play_module_file_manager_rename_success);
                                filePath = destPath;
                                // The existing source is changed in place, so later play or
                                // restart calls open the renamed file without creating a new
                                // source.
                                FileSource playerSource = (FileSource) videoView.getPlayerSource(PlaybackFileFragment.this.getWindowId());
                                playerSource.setFilePath(filePath);

                                String mediaFileName = FileNameUtils.getDisplayName(filePath);
                                getTitleBar().setTitleTextCenter(mediaFileName);

                                EventBus.getDefault().post(new Event(PlayModuleResources.id.mobile_common_rename_file_success));

                                // Keeps the stored download record pointing at the new path;
                                // without this, a later readArguments with the new path would not
                                // find it.
                                if (recordItem != null) {
                                    recordItem.setFilePath(filePath);
                                    AppEnvironment.getDownloadRecordDao().save(recordItem);
                                }
                            } else {
                                showToast(PlayModuleResources.string.play_module_common_rename_fail);
                            }
                            AppEnvironment.getStatistics().onEvent(getActivity(), "mine_myFiles_record_Rename", "mine_myFiles_record_Rename");
                        }
                    }
                }
            });
        }
    }

    /**
     * Controls are hidden before the dialog opens; cancel hands off to onDeleteCancelled, and
     * confirm deletes the file and closes the activity.
     */
    private void showDeleteConfirm() {
        hideControls();
        CommonDialog.CommonDialogBuilder b = new CommonDialog.CommonDialogBuilder(getActivity());
        b.setMessage(PlayModuleResources.string.play_module_media_play_file_delete_alert_dialog_message);
        b.setNegativeButton(PlayModuleResources.string.mobile_common_cancel, new CommonDialog.DialogButtonListener() {
            @Override
            public void onClick(CommonDialog dialog, int buttonId, boolean checkOn) {
                onDeleteCancelled();
            }
        });
        b.setPositiveButton(PlayModuleResources.string.mobile_common_title_del, new CommonDialog.DialogButtonListener() {
            @Override
            public void onClick(CommonDialog dialog, int buttonId, boolean checkOn) {
                deleteRecord();
                getActivity().finish();
            }
        });
        b.create().show(getActivity().getSupportFragmentManager(), "LCAlertDialog");
    }

    private void deleteRecord() {
        // Only the media file is removed through the media manager; recordItem is not deleted from
        // the download DAO here.
        AppEnvironment.getMediaManager().deleteFile(filePath);
        AppEnvironment.getStatistics().onEvent(getActivity(), "mine_myFiles_record_Delete", "mine_myFiles_record_Delete");
    }

    // VideoControllerCallback methods
    @Override
    public void onPlayResumed(int winID) {
        // Resume and stop requests both go through the same state-based toggle, so the player's
        // current state decides what actually happens.
        togglePlayPause();
    }

    @Override
    public void onPlayStopped(int winID) {
        // Like a resume request, a stop request only toggles, so it pauses playback that is
        // running.
        togglePlayPause();
    }

    @Override
    public void onSoundSwitched(int sound) {
        // 101: sound on, 100: sound off
        if (101 == sound) {
            setKeepScreenOn(true);
        } else if (100 == sound) {
            setKeepScreenOn(false);
        }
    }

    @Override
    public VideoController createPresenter(LCVideoView videoView) {
        return new VideoControllerImpl(videoView, this);
    }

    @Override
    public void onProgressChanged(int windowId, long currentTime) {
        portraitSeekBar.setCurrentTime(currentTime);
        landscapeSeekBar.setCurrentTime(currentTime);
    }

    @Override
    public void onRangeChanged(int windowId, long startTime, long endTime) {
        portraitSeekBar.setRelativeStartTime(startTime);
        portraitSeekBar.setRelativeEndTime(endTime);
        landscapeSeekBar.setRelativeStartTime(startTime);
        landscapeSeekBar.setRelativeEndTime(endTime);

        // For example, startTime 1000 and endTime 61000 give a duration of 60000; the difference
        // is cast to int.
        duration = (int)(endTime - startTime);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // Both bars start in record mode and can't be touched; onPlayReady makes them touchable
        // and enables snapshots once playback is ready.
        landscapeSeekBar.initForRecord();
        portraitSeekBar.initForRecord();
        portraitSeekBar.setRecordProgressBarTouchable(false);
        landscapeSeekBar.setRecordProgressBarTouchable(false);

        landscapeSeekBar.setSnapshotEnabled(false);

        screenshotIcon.setEnabled(false);
        // Item 6 on the landscape bar starts disabled, matching the disabled screenshot icon.
        landscapeSeekBar.setItemEnabled(6, false);
    }

    @Override
    protected void setupTitle(CommonTitle title) {
        super.setupTitle(title);
        title.setTitleRight(PlayModuleResources.drawable.play_module_nav_icon_delete_selector);
    }

    @Override
    public void onSeekRequested(PlayProgressBar progressBar) {
        // Seeking is refused with a toast while the window is recording.
        if (videoView.isRecording(getWindowId())) {
            showToast(PlayModuleResources.string.play_module_media_play_toast_seek_not_move);
            return;
        }

        PlayState state = videoView.getPlayState(getWindowId());

        if (state != PlayState.PLAYING) {
            return;
        }
    }

    @Override
    public void onSeekProgress(PlayProgressBar progressBar, int seekTime) {
        // When the landscape bar is visible, the player container's day/night styling is refreshed
        // on every seek progress.
        if (landscapeSeekBar != null && landscapeSeekBar.isShown()) {
            DayNightHelper.refresh(getPlayerContainer());
        }

        PlayerSource mediaSource = videoView.getPlayerSource(getWindowId());
        if (mediaSource == null)
            return;

        PlayState state = videoView.getPlayState(getWindowId());
        // A missing, stopped or finished player isn't seeked; it restarts from the source's start
        // time, which onSeekBarChanged sets. A target in the last 3 units moves that start back by
        // 3, so a restart doesn't begin right at the end.
        if (null == state || state == PlayState.STOPPED || state == PlayState.FINISHED) {
            if (seekTime >= duration-3) {
                ((FileSource) mediaSource).setStartTime(((FileSource) mediaSource).getStartTime() - 3);
            }
            videoView.play(getWindowId());
            return;
        }

        // Every other state, such as loading, ignores the seek.
        if (state != PlayState.PAUSE && state != PlayState.PLAYING) {
            return;
        }

        // A target of 0 is sent as 1; other targets go through adjustSeekIndex, so with duration
        // 60 a target of 59 seeks to 56.
        videoView.seekTo(getWindowId(), (seekTime == 0 ? 1 : adjustSeekIndex(seekTime)));

    }

    @Override
    public void onMoreActionSelected(int action) {
        // Taps that come too quickly are dropped; action 0 closes the screen, action 2 logs and
        // asks to delete, and any other action does nothing.
        if (!ViewUtils.isFastClick())
            switch (action) {
                case 0:
                    finishActivity();
                    break;
                case 2:
                    AppEnvironment.getStatistics().onEvent(getActivity().getApplicationContext(), "H08_me_MyFiles_RecordDetail_Delete", "H08_me_MyFiles_RecordDetail_Delete");
                    showDeleteConfirm();
                    break;
            }
    }

    @Override
    public void onViewAction(View source, int action) {
        super.onViewAction(source, action);

        // Action 7 takes a snapshot, 6 calls the empty hook onPlaceholderAction, and 9 toggles
        // play.
        if (action == 7) {
            takeSnapshot();
        } else if (action == 6) {
            onPlaceholderAction();
        } else if (action == 9) {
            togglePlayPause();
        }
    }


    @Override
    protected void initVideoView(LCVideoView videoView) {
        super.initVideoView(videoView);

    }

    @Override
    public void onSeekBarChanged(PlayProgressBar progressBar, int seekBarProgress) {
        // Only stores the progress as the source's start time; it takes effect when a stopped
        // player is restarted through play.
        PlayerSource mediaSource = videoView.getPlayerSource(getWindowId());
        if (mediaSource != null && mediaSource instanceof FileSource)
            ((FileSource) mediaSource).setStartTime(seekBarProgress);
    }

    @Override
    protected void readArguments() {
        Bundle args = getArguments();

        // Without a "file_path" argument, filePath stays null and recordItem is not looked up.
        if (args == null || !args.containsKey("file_path")) {
            return;
        }

        filePath = args.getString("file_path");

        List<CloudRecord> records = AppEnvironment.getDownloadRecordDao().queryAll();
        // Every record is checked without stopping early, so if several share the path, the last
        // match wins.
        for (CloudRecord recordx : records) {
            if (recordx.getFilePath().equals(filePath)) {
                recordItem = recordx;
            }
        }
    }

    @Override
    protected void onSnapshotTaken(String path) {
        super.onSnapshotTaken(path);
        EventBus.getDefault().post(new Event(PlayModuleResources.id.mobile_common_snap_shot_success));
    }

    @Override
    protected PresenterBase createPlayerMenu() {
        // No player menu is provided for file playback.
        return null;
    }

    @Override
    protected void bindViews(View view) {
        screenshotIcon = (ImageView) view.findViewById(PlayModuleResources.id.iv_first_icon);
        screenshotIcon.setOnClickListener(this);
        shareIcon = (ImageView) view.findViewById(PlayModuleResources.id.iv_second_icon);
        shareIcon.setOnClickListener(this);
        renameIcon = (ImageView) view.findViewById(PlayModuleResources.id.iv_third_icon);
        renameIcon.setOnClickListener(this);

        // These tags route clicks in onClick: 1 takes a snapshot, 4 shares and 8 renames.
        screenshotIcon.setTag(Integer.valueOf(1));
        shareIcon.setTag(Integer.valueOf(4));
        renameIcon.setTag(Integer.valueOf(8));

        screenshotIcon.setEnabled(false);
        screenshotIcon.setImageResource(PlayModuleResources.drawable.play_module_livepreview_icon_screenshot_selector);
        shareIcon.setImageResource(PlayModuleResources.drawable.play_module_livepreview_icon_share_selector);
        renameIcon.setImageResource(PlayModuleResources.drawable.play_module_livepreview_icon_rename_selector);

    }

    @Override
    public void onPlayerEvent(int windowId) {
        super.onPlayerEvent(windowId);
    }

    public void finishActivity() {
        getActivity().finish();
    }

    @Override
    public void onWindowClosed(int windowId) {
        // Recording is stopped for any window that closes, but only our own window resets its
        // bars.
        if (videoView.isRecording(windowId)) {
            videoView.stopRecord(windowId);
        }

        if (windowId == getWindowId()) {
            portraitSeekBar.resetToStopped();
            // After a close, both bars go back to stopped and become touchable again, and
            // snapshots are turned off.
            portraitSeekBar.setRecordProgressBarTouchable(true);

            screenshotIcon.setEnabled(false);

            landscapeSeekBar.resetToStopped();
            landscapeSeekBar.setSnapshotEnabled(false);
            landscapeSeekBar.setRecordProgressBarTouchable(true);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Always reports the back press as handled; when the parent doesn't consume it, the
        // activity is finished.
        boolean consumed = super.onBackPressed();

        if (!consumed) {
            finishActivity();
        }

        return true;
    }

    protected void onPlaceholderAction() {
    }

    @Override
    public void onPlayReady(int winId) {
        // Turns on play, sound and snapshot controls and shows the player's actual sound state as
        // 1 (on) or 0 (off).
        if (winId == getWindowId()) {
            portraitSeekBar.setPlayEnabled(true);
            portraitSeekBar.setSoundEnabled(true);
            portraitSeekBar.setPlay(true);

            screenshotIcon.setEnabled(true);
            portraitSeekBar.setSound(videoView.isSoundOpened(winId) ? 1 : 0);
            portraitSeekBar.setRecordProgressBarTouchable(true);

            landscapeSeekBar.setSnapshotEnabled(true);
            landscapeSeekBar.setPlayEnabled(true);
            landscapeSeekBar.setSoundEnabled(true);
            landscapeSeekBar.setPlay(true);
            landscapeSeekBar.setSound(videoView.isSoundOpened(winId) ? 1 : 0);
            landscapeSeekBar.setRecordProgressBarTouchable(true);
        }
    }

    protected void takeSnapshot() {
        // Fast repeated taps are ignored; the snapshot file path is derived from the current
        // filePath.
        if (!ViewUtils.isFastClick()) {
            showSnapshot(FileNameUtils.getSnapshotPath(filePath));
        }
    }

    @Override
    public void onPlayReset(int winId) {
        if (winId == getWindowId()) {
            // A reset rewinds the stored start time to 0, so the next restart plays from the
            // beginning, and clears both bars.
            PlayerSource mediaSource = videoView.getPlayerSource(getWindowId());
            if (mediaSource != null && mediaSource instanceof FileSource) {
                ((FileSource) mediaSource).setStartTime(0);
            }

            portraitSeekBar.resetProgress();
            landscapeSeekBar.resetProgress();
        }
    }

    @Override
    public void onPlayStateChanged(int winId) {
        if (winId == getWindowId()) {
            // Entering pause also stops any running recording, so a recording never continues over
            // a paused picture.
            if (PlayState.PAUSE == videoView.getPlayState(winId)) {
                landscapeSeekBar.setPlay(false);
                portraitSeekBar.setPlay(false);
                if (videoView.isRecording(winId))
                    videoView.stopRecord(winId);
            } else if (PlayState.PLAYING == videoView.getPlayState(winId)) {
                portraitSeekBar.setPlay(true);
                screenshotIcon.setEnabled(true);

                landscapeSeekBar.setPlay(true);
            }
        }
    }

    /**
     * Toggle play/pause logic
     */
    protected void togglePlayPause() {
        // The CAN_PLAY property is set to true before every toggle. A paused player resumes; a
        // missing, stopped or finished player starts over through play; a playing player pauses;
        // any other state only gets the property.
        int windowId = getWindowId();
        PlayState state = videoView.getPlayState(windowId);

        videoView.putSerializableProperty(windowId, "lc.player.property.CAN_PLAY", true);

        if (state == PlayState.PAUSE) {
            videoView.resumePlayer(getWindowId());
        } else if (null == state || state == PlayState.STOPPED || state == PlayState.FINISHED) {
            videoView.play(getWindowId());
        } else if (state == PlayState.PLAYING) {
            videoView.pausePlayer(windowId);
        }
    }

    @Override
    public int getWindowId() {
        // Fixed to window 0, which every window check in this fragment compares against.
        return 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Playback is attached only after the parent has finished its own setup.
        startPlayback();
        AppEnvironment.getStatistics().onEvent(getActivity(), "C08_FilePlayBack", "C08_FilePlayBack");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getTag() != null && v.getTag() instanceof Integer) {
            int eventId = (Integer) v.getTag();
            switch (eventId) {
                case 1:
                    AppEnvironment.getStatistics().onEvent(getActivity(), "C06_playBack_snapshot", "C06_playBack_snapshot");
                    takeSnapshot();
                    break;
                case 4:
                    shareRecord();
                    break;
                case 8:
                    renameRecord();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        return v;
    }

    @Override
    public void onPause() {
        // Playing becomes paused, while any state other than pause, including none, is stopped
        // before the parent runs.
        PlayState state = videoView.getPlayState(getWindowId());
        if (state != PlayState.PAUSE) {
            if (state == PlayState.PLAYING) {
                videoView.pausePlayer(getWindowId());
            } else {
                videoView.stopPlayer(getWindowId());
            }
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        // Uses the selected window rather than getWindowId. A paused player resumes, any state
        // other than none or finished plays from the start, and a finished file stays finished.
        int windowId = videoView.getSelectedWinID();

        PlayState state = videoView.getPlayState(windowId);
        if (state == PlayState.PAUSE) {
            videoView.resumePlayer(windowId);
        } else if (null != state && state != PlayState.FINISHED) {
            videoView.play(windowId);
        }

        super.onResume();
    }

    @Override
    public void onVideoLoaded(int winId) {
        if (winId == getWindowId()) {
            // The bars span 0 to the duration that FileNameUtils reports for the file; this local
            // value doesn't set the duration field used by seeking.
            int duration = FileNameUtils.getDuration(filePath);
            portraitSeekBar.setRelativeStartTime(0);
            portraitSeekBar.setRelativeEndTime(duration);
            landscapeSeekBar.setRelativeStartTime(0);
            landscapeSeekBar.setRelativeEndTime(duration);

            String snapshotPath = FileNameUtils.getThumbnailPath(filePath);
            // A cover is loaded only when a thumbnail path exists, passed as a file URI.
            if (!TextUtils.isEmpty(snapshotPath)) {
                presenter.loadCover(winId, "file://" + snapshotPath, null, null);
            }

            String mediaFileName = FileNameUtils.getDisplayName(filePath);
            getTitleBar().setTitleTextCenter(mediaFileName);
            fileNameText.setText(mediaFileName);

            // Assumes the presenter is a PlaybackPresenter; preparePlay is called only after the
            // bars, cover and title are set.
            PlaybackPresenter pPresenter = (PlaybackPresenter) presenter;
            pPresenter.preparePlay(winId);
        }
    }

    @Override
    public void onSeekDisabled(int windowId) {
        // When seeking is disabled, play and sound controls turn off on both bars, but snapshot
        // and touch states are left as they are.
        portraitSeekBar.setPlayEnabled(false);
        portraitSeekBar.setSoundEnabled(false);
        landscapeSeekBar.setPlayEnabled(false);
        landscapeSeekBar.setSoundEnabled(false);
    }
}
