package com.mm.android.playmodule.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorreno.videoview.EventID;
import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.SnapResult;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.PlayModuleResources;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.controller.PlaybackPresenter;
import com.mm.android.playmodule.presenter.PresenterBase;
import com.mm.android.playmodule.ui.PlayProgressBar;
import com.mm.android.playmodule.ui.ToolBarListener;
import com.mm.android.playmodule.utils.DayNightHelper;
import com.mm.android.playmodule.utils.FileNameUtils;
import com.mm.android.mobilecommon.utils.UriUtils;

/**
 * The screen that plays one record or file in a single window: title, video, a time bar with
 * buttons under the video (over it in landscape), a line of action icons and the download bar.
 * Toolbar buttons arrive in onViewAction (9 play, 7 snapshot, 6 record, 3 sound), title buttons go
 * through the controller, snapshots are saved as files and reported to onSnapshotTaken.
 */
public abstract class BasePlaybackFragment extends MediaPlayBaseFragment implements View.OnClickListener {
    /** Told when a recording was saved (its picture path, the view, the kind of source). */
    public interface RecordListener {
        void onRecordSaved(String snapshotPath, LCVideoView videoView, int sourceType);
    }

    /** What the user asked for last and may need a key for: 101 cover, 102 play, 104 download. */
    protected int pendingAction;
    protected RecordListener recordListener;
    protected PlayProgressBar portraitSeekBar;
    protected PlayProgressBar landscapeSeekBar;
    protected TextView fileNameText;
    protected TextView titleTextView;
    private View playerContainer;
    private TextView recordHint;

    protected abstract void readArguments();

    @Override
    protected void initData() {
        readArguments();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.play_module_fragment_playback, container, false);
        portraitSeekBar = (PlayProgressBar) root.findViewById(R.id.portrait_seek_bar);
        landscapeSeekBar = (PlayProgressBar) root.findViewById(R.id.landscape_seek_bar);
        fileNameText = (TextView) root.findViewById(R.id.tv_file_name);
        titleTextView = fileNameText;
        playerContainer = root.findViewById(R.id.player_container);
        recordHint = (TextView) root.findViewById(R.id.tv_record_hint);
        ToolBarListener toolBarListener = new ToolBarListener() {
            @Override
            public void onButtonClick(View toolBar, int button) {
                onViewAction(toolBar, button);
            }
        };
        portraitSeekBar.setToolBarListener(toolBarListener);
        landscapeSeekBar.setToolBarListener(toolBarListener);
        return root;
    }

    @Override
    protected CommonTitle findTitle(View rootView) {
        CommonTitle title = (CommonTitle) rootView.findViewById(R.id.title);
        setupTitle(title);
        return title;
    }

    protected void setupTitle(CommonTitle title) {
        title.initView(R.drawable.play_module_common_title_back, 0, 0);
    }

    @Override
    public void onTitleClick(int position) {
        if (presenter != null) {
            presenter.onTitleAction(position);
        }
    }

    @Override
    protected LCVideoView findVideoView(View rootView) {
        return (LCVideoView) rootView.findViewById(R.id.video_view);
    }

    @Override
    protected void initVideoView(LCVideoView videoView) {
        ((PlaybackPresenter) presenter).attachProgressBars(portraitSeekBar, landscapeSeekBar);
    }

    @Override
    protected void initViews(View rootView) {
        bindViews(rootView);
    }

    /** Finds and sets up the subclass's own views. */
    protected void bindViews(View view) {
    }

    @Override
    protected PresenterBase createPlayerMenu() {
        return null;
    }

    @Override
    protected void onHandleMessage(Message msg) {
    }

    @Override
    protected void onNetworkDisconnected(String netName) {
        showToast(PlayModuleResources.string.mobile_common_bec_common_network_unusual);
    }

    @Override
    protected void onNetworkConnected(String netName, String netType) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        applyOrientation(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientation(newConfig);
    }

    /** Landscape: full screen video with the time bar over it; portrait: title, bar and icons. */
    protected void applyOrientation(Configuration newConfig) {
        fullScreen = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        int portrait = fullScreen ? View.GONE : View.VISIBLE;
        getTitleBar().setVisibility(portrait);
        portraitSeekBar.setVisibility(portrait);
        landscapeSeekBar.setVisibility(fullScreen ? View.VISIBLE : View.GONE);
    }

    /** A new source in the window starts from its beginning: both time bars go back to zero. */
    public void onPlayerSourceChanged(int winId) {
        if (winId == getWindowId()) {
            portraitSeekBar.resetProgress();
            landscapeSeekBar.resetProgress();
        }
    }

    /** Whether the window plays a record or a file, not live video. */
    protected boolean isPlaybackMode() {
        return videoView.getSourceType(getWindowId()) != 0;
    }

    /** The window this screen plays in. */
    public int getWindowId() {
        return videoView.getSelectedWinID();
    }

    protected View getPlayerContainer() {
        return playerContainer;
    }

    /** A toolbar button: 3 switches the sound; the subclasses handle the others. */
    public void onViewAction(View v, int action) {
        if (action == 3) {
            int winId = getWindowId();
            if (videoView.isSoundOpened(winId)) {
                videoView.closeWindowSound(winId);
            } else {
                videoView.openPlayerSound(winId);
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onPlayerEvent(EventID eventID, int winId, int status, Object var) {
        super.onPlayerEvent(eventID, winId, status, var);
        onPlayerEvent(winId);
    }

    /** Any player event of the window. */
    public void onPlayerEvent(int windowId) {
    }

    /** Saves a snapshot of the window named after key (a device serial) in the record folder. */
    protected void takeSnapshot(String key) {
        showSnapshot(FileNameUtils.createRecordPaths(key, "S", System.currentTimeMillis())[1]);
    }

    /** Saves a snapshot of the window at path; on success the shutter sounds and onSnapshotTaken hears of it. */
    protected void showSnapshot(String path) {
        SnapResult result = videoView.snapPic(String.valueOf(getWindowId()));
        if (result != null && result.success && UriUtils.renameFile(result.path, path)) {
            getScreenshotHelper().play(0);
            onSnapshotTaken(path);
        }
    }

    protected void onSnapshotTaken(String snapshotFilePath) {
    }

    /** After a snapshot or a recording of the window (message: what to tell the user). */
    protected void onSnapshotOrRecord(String snapshotPath, String message) {
    }

    /** Shows what the landscape record item says while recording (text and icon). */
    protected void setRecordToolbarItem(String text, int iconRes) {
        recordHint.setText(text);
        recordHint.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        recordHint.setVisibility(View.VISIBLE);
    }

    protected void hideControls() {
        presenter.hidePlayerControls(getWindowId());
    }

    protected void onDeleteCancelled() {
        presenter.showPlayerControls(getWindowId());
    }

    protected boolean isFragmentActive() {
        return isAdded() && getActivity() != null && !getActivity().isFinishing();
    }

    protected void hideLoading() {
        dismissProgressDialog();
    }

    /** Closes the dialogs shown over the screen, except the key dialog. */
    protected void dismissDialogs() {
        if (getActivity() == null) {
            return;
        }
        for (Fragment f : getActivity().getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && !DayNightHelper.PASSWORD_DIALOG_TAG.equals(f.getTag())) {
                ((DialogFragment) f).dismissAllowingStateLoss();
            }
        }
    }

    /** Closes the mobile-data prompt. */
    protected void dismissNetworkDialog() {
        if (getActivity() != null) {
            Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag("MobileNetworkDialog");
            if (f instanceof DialogFragment) {
                ((DialogFragment) f).dismissAllowingStateLoss();
            }
        }
    }
}
