/*
 * Plays one record in a single window and, for cloud records, ties the download bar to that
 * record's download task. onActivityCreated picks the player source by record type, adds it to the
 * video view, then prepares and starts play through the presenter; device records get no download
 * bar and no delete button. The fields task and taskListener hold the one download task being
 * followed. onDownloadTaskUpdated sets them, and prepareDownloadTask detaches them from
 * ProcessDownManager; cancel and onDestroy also call it so that no listener of this fragment stays
 * registered.
 */
package com.mm.android.playmodule.fragment;

import android.os.Bundle;
import android.view.View;

import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.source.CloudPlayerSource;
import com.lorreno.videoview.source.RecordPlayerSource;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.cloud.CloudRecord;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.PlayModuleResources;
import com.mm.android.playmodule.controller.PlaybackPresenter;
import com.mm.android.playmodule.controller.VideoController;
import com.mm.android.playmodule.downloadmanager.process.DownloadListener;
import com.mm.android.playmodule.downloadmanager.process.ProcessDownManager;
import com.mm.android.playmodule.ui.DownloadProgressBar;
import com.mm.android.playmodule.ui.ProgressHost;

/**
 * One record of a day's list (MediaPlayBackRecordItem, IS_RECORD_PLAY_BACK) played in a single
 * window: a cloud record from the cloud, with the delete button in the title and the download bar;
 * a device record from the device's SD card.
 */
public class MediaRecordPlaybackFragment extends RecordPlaybackFragment implements DownloadProgressBar.DownloadProgressBarListener {
    /**
     * The download task the bar follows, or null when there is none; together with taskListener it
     * is the pair that prepareDownloadTask detaches.
     */
    private CloudRecord task;
    private DownloadListener taskListener;

    /**
     * True only for a record of type PublicCloud; a null record counts as a device record.
     */
    private boolean isCloudRecord() {
        return recordInfo != null && recordInfo.getType() == RecordInfo.RecordType.PublicCloud;
    }

    @Override
    protected VideoController createPresenter(LCVideoView videoView) {
        // Only the drop seeks: the three tracking callbacks are empty, so dragging the time bar
        // changes nothing until the finger is released.
        return new PlaybackPresenter(videoView, this) {
            @Override
            public void onTrackingStart(ProgressHost host) {
            }

            @Override
            public void onProgressChanging(ProgressHost host, int progress) {
            }

            @Override
            public void onTrackingStop(ProgressHost host) {
            }

            /** A drop on the time bar plays from that second of the record. */
            @Override
            public void onProgressChanged(ProgressHost host, int progress) {
                this.videoView.seekTo(getWindowId(), progress);
            }
        };
    }

    @Override
    protected void setupTitle(CommonTitle title) {
        super.setupTitle(title);
        // The delete icon is added for cloud records only; device records keep the parent's title
        // as it is.
        if (isCloudRecord()) {
            title.setTitleRight(PlayModuleResources.drawable.play_module_nav_icon_delete_selector);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a record there is nothing to play, so the activity is closed before any source
        // is added.
        if (recordInfo == null) {
            getActivity().finish();
            return;
        }
        int win = getWindowId();
        if (isCloudRecord()) {
            // Integer.parseInt throws NumberFormatException if the channel index isn't a decimal
            // number. setEncrypted gets true only when the encrypt mode equals 1.
            CloudPlayerSource source = new CloudPlayerSource(recordInfo.getDeviceSnCode(), Integer.parseInt(recordInfo.getChannelIndex()));
            source.setRecordId(recordInfo.getId());
            source.setCloudRecordType(5);
            source.setRegion(recordInfo.getRegion());
            source.setCloudUrl(recordInfo.getCloudUrl());
            source.setEncrypted(recordInfo.getEncryptMode() == 1);
            videoView.addCloudRecordCamera(win, source);
            downloadProgressBar.setVisibility(View.VISIBLE);
            downloadProgressBar.setDownloadProgressBarListener(this);
            // A task the download manager already knows is followed, so the bar shows its current
            // state. Otherwise a finished local file shows the finished state; if neither holds,
            // the bar keeps its default look.
            CloudRecord stored = ProcessDownManager.getInstance().findTask(recordInfo);
            if (stored != null) {
                onDownloadTaskUpdated(stored);
            } else if (hasLocalVideoFile()) {
                downloadProgressBar.showFinishedState();
            }
        } else {
            RecordPlayerSource source = new RecordPlayerSource();
            source.setDeviceSn(recordInfo.getDeviceSnCode());
            source.setChannelId(Integer.parseInt(recordInfo.getChannelIndex()));
            source.setStartTime(recordInfo.getStartTime());
            source.setEndTime(recordInfo.getEndTime());
            videoView.addRecordCamera(win, source);
        }
        ((PlaybackPresenter) presenter).preparePlay(win);
        startPlayback(win);
    }

    @Override
    protected void prepareDownloadTask() {
        // Detaches the current listener from the download manager; the task itself is not removed
        // and both fields keep their values.
        if (task != null && taskListener != null) {
            ProcessDownManager.getInstance().removeListener(task, taskListener);
        }
    }

    /** Follows the record's download task on the bar until it ends. */
    @Override
    protected void onDownloadTaskUpdated(final CloudRecord record) {
        // Detaching first keeps only one listener attached when a new task replaces the old one.
        prepareDownloadTask();
        task = record;
        taskListener = new DownloadListener() {
            @Override
            public void onStart() {
                // Status 0 falls to the progress branch of show, so start and progress both redraw
                // the bar from the record's size and progress.
                show(0);
            }

            @Override
            public void onProgress(long downloaded, long total, int speed) {
                show(0);
            }

            @Override
            public void onComplete() {
                show(1);
            }

            @Override
            public void onFailed() {
                // Failure and stop both map to 3, the error state.
                show(3);
            }

            @Override
            public void onStopped() {
                show(3);
            }

            @Override
            public void onStatusChanged(int status) {
                show(status);
            }

            private void show(final int status) {
                // A fragment detached from its activity has no UI thread to post to, so the update
                // is dropped.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the UI thread because the fragment may stop being
                        // active between posting and running.
                        if (!isFragmentActive()) {
                            return;
                        }
                        if (status == 1) {
                            downloadProgressBar.showFinishedState();
                        } else if (status == 3) {
                            // Error code 11 gets the key error state, whose click starts the
                            // download again through onKeyErrorClicked.
                            if (record.getErrorCode() == 11) {
                                downloadProgressBar.showKeyErrorState();
                            } else {
                                downloadProgressBar.showErrorState();
                            }
                        } else if (status == 2) {
                            downloadProgressBar.showWaitingText();
                        } else {
                            downloadProgressBar.updateProgress(record.getSize(), record.getProgress());
                        }
                    }
                });
            }
        };
        ProcessDownManager.getInstance().addListener(record, taskListener);
        // Replays the task's current status at once, so the bar is right before the manager
        // reports any change.
        taskListener.onStatusChanged(record.getDownloadStatus());
    }

    @Override
    public void onRecordClicked() {
        // Retry and key-error clicks both come here, so all three start the download the same way.
        downloadRecordByPath(recordInfo.getDeviceSnCode());
    }

    @Override
    public void onRetryClicked() {
        onRecordClicked();
    }

    @Override
    public void onKeyErrorClicked() {
        onRecordClicked();
    }

    @Override
    public void onCancelClicked() {
        // With no task followed there is nothing to cancel and the bar stays as it is. Otherwise
        // the listener is detached before the task is removed, and the bar then returns to its
        // record state.
        if (task != null) {
            prepareDownloadTask();
            ProcessDownManager.getInstance().removeTask(task);
            task = null;
            downloadProgressBar.showRecordState();
        }
    }

    @Override
    public void onDestroy() {
        // Detaches the download listener before the fragment is torn down, so no listener of this
        // fragment stays registered with the manager.
        prepareDownloadTask();
        super.onDestroy();
    }
}
