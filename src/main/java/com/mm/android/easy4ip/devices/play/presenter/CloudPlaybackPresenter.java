/*
 * Drives cloud-recording playback for one device channel. It queries cloud records for a day, a
 * page or a time range and hands the results to a CloudVideoAdapter. Taps on list items,
 * time-wheel moves and picker selections are turned into play or pause requests for window 0.
 * Player window events arrive through handleMessage and onWindowControl, which update the play
 * view's control bar, date button and window state. Callbacks share the held query task (each new
 * query cancels the previous one), the picker's selectedIndex and the last reported playState,
 * which onPlaybackComplete reads to decide whether to replay. resetPlayback and restorePlayback
 * move the single window between a stopped and a resumed state.
 */
package com.mm.android.easy4ip.devices.play.presenter;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.mm.Interface.IWindowListener;
import com.mm.android.common.utils.Analytics;
import com.mm.android.common.util.ClickUtil;
import com.mm.android.easy4ip.devices.play.PlayActivity;
import com.mm.android.easy4ip.devices.play.adapter.PlayControlListener;
import com.mm.android.easy4ip.devices.play.adapter.PlayCloudAdapter;
import com.mm.android.easy4ip.devices.play.adapter.PlayStateListener;
import com.mm.android.easy4ip.devices.play.helper.CloudRecordHelper;
import com.mm.android.easy4ip.devices.play.view.CloudVideoAdapter;
import com.mm.android.easy4ip.devices.play.view.PasswordResultListener;
import com.mm.android.easy4ip.devices.play.view.PlayView;
import com.mm.android.easy4ip.share.AppConstant;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.easy4ip.share.helper.PlayTipHelper;
import com.mm.android.easy4ip.share.views.CustomizedSwipeRefresh.CustomizedSwipeRefreshLayout;
import com.mm.android.easy4ip.share.views.TimeWhell.TimeWhell;
import com.mm.android.easy4ip.share.views.wheelpicker.WheelPicker;
import com.mm.android.logic.buss.cloud.CloudRecordService;
import com.mm.android.logic.buss.cloud.QueryCloudRecordTask;
import com.mm.android.logic.play.control.PlayerManager;
import com.mm.android.logic.play.control.playback.PlaybackCell;
import com.mm.android.logic.utility.CloudVideo;
import com.mm.android.environment.AppEnvironment;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.android.model.PlayModel;
import com.mm.android.qcw1000.R;
import com.mm.player.CloudPlayParam;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class CloudPlaybackPresenter extends PlayBasePresenter implements PlayControlListener, PlayStateListener,
        PasswordResultListener, CustomizedSwipeRefreshLayout.OnRefreshListener, TimeWhell.OnWheelItemSelectedListener,
        TimeWhell.OnWheelScrollListener, TimeWhell.OnWheelChangeListener,
        WheelPicker.OnItemSelectedListener, WheelPicker.OnWheelChangeListener, WheelPicker.OnWheelScrollListener,
        CloudRecordService.Callback, QueryCloudRecordTask.OnQueryListener {

    /**
     * Owns the cloud video list; query results, time selections and play/pause requests from this
     * presenter are all forwarded to it.
     */
    CloudVideoAdapter cloudAdapter;
    /**
     * Answers cloud-support lookups by serial number and stores the record date behind
     * setRecordDate/getRecordDate.
     */
    CloudRecordHelper cloudRecordHelper;
    /**
     * Set to true when a tap paused an item that was playing, and false when a tap started a
     * video; passed to updateRefreshIcon and exposed through getItemSelected.
     */
    boolean itemSelected = false;
    /**
     * End time of the last video in the most recent non-empty result; an empty result leaves the
     * previous value.
     */
    private String lastEndTime;
    /**
     * Last picker position from onPickerItemSelected; onPlaybackComplete replays the video at this
     * index.
     */
    private int selectedIndex;
    /**
     * Last value reported to onPlayStateChanged; a finished video is replayed only while this is
     * 0.
     */
    private int playState;
    /**
     * Computed once in the constructor from the device serial; openCloudServer does a fresh lookup
     * instead of reading this.
     */
    boolean cloudSupported;
    /**
     * The query most recently started; each query method cancels it before replacing it, and
     * cancelQueryTask clears it.
     */
    private QueryCloudRecordTask queryTask;

    public CloudPlaybackPresenter(PlayView playView, CloudVideoAdapter adapter, PlayModel model) {
        super(playView, model);
        cloudAdapter = adapter;
        cloudRecordHelper = new CloudRecordHelper();
        // Must follow super(...), because it reads playbackModel, which the base constructor sets.
        checkCloudSupport();
    }

    /**
     * Reorders the list in place and returns the same list, or null for null. Videos whose type is
     * "FaceCollection" (any case) move to the front in their original order, and the rest keep
     * their order behind them. Example: types [other1, FaceCollection, other2, facecollection]
     * become [FaceCollection, facecollection, other1, other2].
     */
    private ArrayList<CloudVideo> moveFaceCollectionToFront(ArrayList<CloudVideo> videos) {
        ArrayList<CloudVideo> newVideos;
        if (videos == null) {
            newVideos = null;
        } else {
            ArrayList<CloudVideo> faceCollection = new ArrayList<CloudVideo>();
            for (CloudVideo cloudVideo : videos) {
                if ("FaceCollection".equalsIgnoreCase(cloudVideo.getmType())) {
                    faceCollection.add(cloudVideo);
                }
            }
            videos.removeAll(faceCollection);
            videos.addAll(0, faceCollection);
            newVideos = videos;
        }


        return newVideos;
    }

    /**
     * A playing item gets white selected text on a filled curtain; any other item gets blue text
     * with no fill. The rounded blue curtain is applied in both cases.
     */
    private void applyPickerStyle(WheelPicker picker, int index) {

        if (cloudAdapter.isPlaying(index)) {
            picker.setSelectedItemTextColor(playView.getActivityContext().getResources().getColor(R.color.white));
            picker.setFillCurtain(true);
        } else {
            picker.setSelectedItemTextColor(playView.getActivityContext().getResources().getColor(R.color.title_background_blue));
            picker.setFillCurtain(false);
        }
        picker.setRoundCurtain(true);
        picker.setRoundCurtainColor(playView.getActivityContext().getResources().getColor(R.color.title_background_blue));
    }

    private void checkCloudSupport() {
        cloudSupported = cloudRecordHelper.isCloudSupported(playbackModel.getDevice().getSN());
    }

    @Override
    public void onScrollOffsetChanged(float v, int i) {

    }

    @Override
    public void onScrollStarted(int i, int i1, int i2) {

    }

    @Override
    public void onWindowControl(int selectedWindow, IWindowListener.ControlType controlType) {
        // Every window control first disables the date button and auto-replay and redraws the
        // control bar, whatever the control type.
        playView.setDateClickable(false);
        playbackModel.getPlayerManager().setAutoReplay(false);
        playView.getPlaybackFragment().refreshControlBar();

        if (controlType == IWindowListener.ControlType.Control_Reflash) {
            Analytics.onEvent(playView.getActivityContext(), "playbackRefresh");
            // Refresh reopens the window only when it holds a player; an empty window only
            // produces a log line.
            if (windowControl.isWindowOccupied(selectedWindow)) {
                windowControl.reopenWindow(selectedWindow);
            } else {
                Log.i("nxw", "cloud camera is not exist");
            }
        } else if (controlType == IWindowListener.ControlType.Control_Replay) {
            // Replay toggles window 0, the same call the play button makes.
            playbackModel.getPlayerManager().updateWindowState(0);
        }
    }

    @Override
    public void onMyWheelScrollStateChanged(int updownState, String coloredHour) {
        // Only these two states are handled; dragging with an empty hour does nothing.
        if (updownState == 2) {//updownState == MyTimeWhell.SCROLL_STATE_SCROLLING
            Log.i("32752", "MyTimeWhell.SCROLL_STATE_SCROLLING");
        } else if (updownState == 1 && !TextUtils.isEmpty(coloredHour)) {//updownState == MyTimeWhell.SCROLL_STATE_DRAGGING
            Log.i("32752", "onMyWheelScrollStateChanged: MyTimeWhell.SCROLL_STATE_DRAGGING ++ coloredHour:" + coloredHour);
            cloudAdapter.onTimeSelected(coloredHour);

        }
    }

    @Override
    public void onHourChanged(int position, String hour, String nextHour) {
        cloudAdapter.onWheelTimeChanged(hour);
    }

    /**
     * Does nothing when the adapter has no current position (-1). Otherwise, after 500 ms it
     * smooth-scrolls to the position read at that moment, which may differ from the one checked
     * here, and then redraws the list.
     */
    public void scrollToCurrent(final Handler handler, final RecyclerView recyclerView, final PlayCloudAdapter adapter) {
        if (adapter.getCurrentPosition() != -1) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.smoothScrollToPosition(adapter.getCurrentPosition());
                    adapter.notifyDataSetChanged();
                }
            }, 500);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        msg.getData();
        // num and textName are read for every message, whatever its what code; each case uses num
        // as the window number.
        int num = msg.getData().getInt("num");
        String textName = msg.getData().getString("textName");

        switch (msg.what) {
            case 102:
                // Makes window num's cell current, selects window 0 and re-enables the date
                // button.
                playbackModel.setCurrentCell(getWindowCell(num));
                playbackModel.setSelectedWindow(num);
                windowControl.selectWindow(0);
                if (windowControl.isAudioOn(num)) {
                    // With audio on the play-state button is set to false, otherwise to true.
                    playView.getPlaybackFragment().updatePlayState(false);
                } else {
                    playView.getPlaybackFragment().updatePlayState(true);
                }

                playView.setDateClickable(true);
                break;
            case 103:
                // Stops window 0 but records num as the failed window, then updates num's
                // selection from its idle state.
                windowControl.stop(0);
                playbackModel.setFailedWindow(num);
                playView.updateWindowSelection(num, isWindowIdle(num));
                playView.setDateClickable(true);
                break;
            case 104:
                playView.getPlaybackFragment().refreshControlBar();
                playView.updateWindowSelection(num, isWindowIdle(num));
                break;
            case 109:
                // Puts window num into the REFRESH state with the message's text, then redraws the
                // control bar.
                playbackModel.getPlayerManager().setWindowState(PlayerManager.WIN_STATES.REFRESH, num, textName);
                playView.getPlaybackFragment().refreshControlBar();
                break;
            default:
                break;
        }

    }

    @Override
    public void onPlayViewClick(View v) {
        switch (v.getId()) {
            case R.id.play_btn:
                // The play button toggles window 0; the sound button toggles its sound and then
                // redraws the sound icon from the new state.
                Analytics.onEvent(playView.getActivityContext(), "playbackVideoSwitch");
                playbackModel.getPlayerManager().updateWindowState(0);
                break;
            case R.id.play_sound_btn:
                Analytics.onEvent(playView.getActivityContext(), "playbackAudioSwitch");
                playbackModel.getPlayerManager().toggleSound(0);
                playView.refreshSoundState(0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCloudItemClick(View view, int position) {
        Log.i("32752", "cloudList item_Click_position:" + position);
        // The analytics event is recorded before the fast-click check, so rapid repeated taps are
        // still counted even though they are ignored.
        Analytics.onEvent(playView.getActivityContext(), "previewClickPlayback");
        if (ClickUtil.isFastClick()) {
            return;
        }
        playView.switchWindowMode(AppConstant.PLAY_MODE_TIMELINE);

        // A tap on the playing item pauses window 0; a tap on any other item starts that item on
        // the channel's device.
        if (cloudAdapter.isPlaying(position)) {
            playView.setWonderfulDayEnabled(false);
            cloudAdapter.updatePlayState(0, false);
            itemSelected = true;
        } else {
            itemSelected = false;
            playView.setWonderfulDayEnabled(true);
            cloudAdapter.playVideo(position, playbackModel.getChannel().getDeviceSN());
        }

        // Posted to the model's handler, so the refresh icon changes after this method returns and
        // reads itemSelected as set above; the fragment may be absent by then.
        playbackModel.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (playView.getPlaybackFragment() != null) {
                    playView.getPlaybackFragment().updateRefreshIcon(itemSelected);
                }
            }
        });
        cloudAdapter.refresh();
        cloudAdapter.selectItem(position, view);
    }

    @Override
    public void onItemSelected(TimeWhell wheel, Object data, int pos) {
        Log.i("32752", "onItemSelected data:" + (String) data);
        // data is cast to String, so a wheel that supplies other objects would throw here.
        cloudAdapter.onTimeSelected((String) data);
    }

    @Override
    public void onPickerItemSelected(WheelPicker wheelPicker, Object item, int position) {
        selectedIndex = position;
        applyPickerStyle(wheelPicker, position);
    }

    public void setPlayerWindow(PlaybackCell cell, CloudPlayParam param) {
        playbackModel.bindPlayWindow(cell, param);
    }

    public void queryRecords(String date) {
        // Cancels the earlier query first so it cannot deliver results after this one starts. The
        // date button stays disabled until onCloudVideoLoaded re-enables it. A date "D" queries "D
        // 00:00:00" to "D 23:59:59", and each call runs on a newly created cached thread pool.
        cancelQueryTask();
        cloudAdapter.hideList();
        playView.setDateClickable(false);
        queryTask = new QueryCloudRecordTask(this, playbackModel.getChannel().getDeviceSN(),
                playbackModel.getChannel().getNum(), date + " 00:00:00", date + " 23:59:59");
        queryTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    public void queryCloudRecordsPage(String date, int page) {
        cancelQueryTask();
        cloudAdapter.hideList();
        playView.setDateClickable(false);
        // Same whole-day window as queryRecords, limited to one page of results.
        queryTask = new QueryCloudRecordTask(this, playbackModel.getChannel().getDeviceSN(),
                playbackModel.getChannel().getNum(), date + " 00:00:00", date + " 23:59:59");
        queryTask.setPage(page);
        queryTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    public void queryCloudRecordsRange(String from, String to) {
        cancelQueryTask();
        cloudAdapter.hideList();
        playView.setDateClickable(false);
        // `to` is appended after a space as the end of the window on the same day, so from "D" and
        // to "12:30:00" query "D 00:00:00" to "D 12:30:00".
        queryTask = new QueryCloudRecordTask(this, playbackModel.getChannel().getDeviceSN(),
                playbackModel.getChannel().getNum(), from + " 00:00:00", from + " " + to);
        queryTask.executeOnExecutor(Executors.newCachedThreadPool());
    }



    @Override
    public void onCloudVideoLoaded(ArrayList<CloudVideo> videos, int recordType, int currentPage) {
        // videos must not be null, because its size is read at once.
        Log.i("32752", "get_Cloud_video_finish  size:" + videos.size() + videos.toString());
        if (videos.size() > 0) {
            lastEndTime = videos.get(videos.size() - 1).getmEndTime();
        }
        playView.setDateClickable(true);
        // An empty list is reported with type 20000 in place of recordType, and the date button is
        // re-enabled whether or not anything was found.
        cloudAdapter.onCloudVideosLoaded(videos, videos.isEmpty() ? 20000 : recordType, currentPage);

    }

    @Override
    public void onCalendarVisibilityChanged(boolean visible) {
        playView.setCalendarVisible(visible);
    }

    @Override
    public void onRecordQueryResult(boolean success, String date, String errorMessage) {
        // A failed query gives the adapter an empty list with type -102 and page 0. A successful
        // one does nothing here, because the videos come through onCloudVideoLoaded.
        if (!success) {
            cloudAdapter.onCloudVideosLoaded(new ArrayList<CloudVideo>(), -102, 0);
        }

    }

    /** The password dialog's answer: the typed password (deviceVerifier) becomes the video key, encrypted with the user key. */
    @Override
    public void onResult(boolean ok, String cloudVideoVerifier, String deviceVerifier) {
        // When ok is false the adapter receives null and no encryption is attempted.
        cloudAdapter.onCloudAccessResult(ok, ok ? Easy4IpComponentApi.instance().AesEncrypt256(
                AppEnvironment.account().getSecretKey(), deviceVerifier) : null);
    }

    public boolean isCloudSupported() {
        return cloudSupported;
    }

    @Override
    public boolean onWindowScaleCheck(int hasAudio, int windowNum) {
        // The first argument is the window whose zoom is checked; any zoom above 1 is reset to
        // identity. Always returns false.
        if (windowControl.getScale(hasAudio) > 1.0f) {
            windowControl.setIdentity(hasAudio);
        }
        return false;
    }

    public void refreshCloudList() {
        // Clears the adapter's last time and shows loading before re-querying the date the view
        // currently shows.
        cloudAdapter.resetLastTime();
        cloudAdapter.showLoading(true);
        queryRecords(playView.getCurrentDate());
    }

    @Override
    public void onScrollOffsetFinished(float v, int i) {

    }

    @Override
    public void onWheelScrolled(int i) {

    }

    @Override
    public void onPositionChanged(int i, int i1) {

    }

    @Override
    public void onScrolling(int i, int i1, int i2) {

    }


    public void onStateViewClick(View v) {
        switch (v.getId()) {
            // The failed-to-load view retries the list; the cloud-server button opens the purchase
            // page or shows a message.
            case R.id.state_failed_to_load:
                refreshCloudList();
                break;
            case R.id.state_cloud_server_btn:
                openCloudServer();
                break;
            default:

                break;

        }
    }

    private void openCloudServer() {
        // Looks up support again from the channel's device serial. The cast requires the view to
        // be a PlayActivity.
        if (cloudRecordHelper.isCloudSupported(playbackModel.getChannel().getDeviceSN())) {
            CommonHelper.gotoBuyCloudServer((PlayActivity) playView, playbackModel.getChannel());
        } else {
            playView.showMessage(playView.getActivityContext().getResources().getString(
                    R.string.playback_cloud_device_not_support));
        }
    }

    public void setRecordDate(String date) {
        cloudRecordHelper.setRecordDate(date);
    }

    @Override
    public void onLoadingVisibilityChanged(boolean visible) {
        cloudAdapter.showLoading(visible);
    }

    @Override
    public void onScrollStopped(int i, int i1, int i2) {

    }

    public boolean isWindowIdle(int winNum) {
        // Window state 0 counts as idle.
        return windowControl.getWindowState(winNum) == 0;
    }


    public void resetPlayback() {
        // Stops window 0 with auto-replay turned off, hides its state and disables its toolbar.
        playbackModel.getPlayerManager().refreshWindows();
        ((PlayActivity) playView).cancelRunningTasks();
        playbackModel.getPlayerManager().setAutoReplay(false);
        windowControl.stop(0);
        windowControl.hideWindowState(0);
        windowControl.setToolbarEnabled(0, false);
        if (playbackModel.getDevice() != null) {
            // An offline device, or a device with channels whose current channel is offline, shows
            // OFFLINE. Otherwise the window shows NONE with empty text. When there is no device,
            // the window state is left as it was.
            if (!CommonHelper.isDeviceOnline(playbackModel.getDevice())) {
                playbackModel.getPlayerManager().setWindowState(PlayerManager.WIN_STATES.OFFLINE, 0, null);
            } else {
                if (CommonHelper.hasChannels(playbackModel.getDevice())
                        && !CommonHelper.isChannelOnline(playbackModel.getDevice(), playbackModel.getChannel().getNum())) {
                    playbackModel.getPlayerManager().setWindowState(PlayerManager.WIN_STATES.OFFLINE, 0, null);

                } else {
                    playbackModel.getPlayerManager().setWindowState(PlayerManager.WIN_STATES.NONE, 0, "");
                }
            }

        }
        windowControl.invalidate();
        // Clears the record date and marks the playback fragment active.
        setRecordDate("");
        if (playView.getPlaybackFragment() != null) {
            playView.getPlaybackFragment().setActive(true);
        }
    }

    @Override
    public void onWheelSelected(int i) {

    }

    public void restorePlayback() {
        // Reverses resetPlayback: cancels any query, shows REFRESH when the window holds a player
        // and NONE otherwise, and stops audio.
        playbackModel.getPlayerManager().refreshWindows();
        cancelQueryTask();
        if (windowControl.isWindowOccupied(0)) {
            playbackModel.getPlayerManager().setWindowState(PlayerManager.WIN_STATES.REFRESH, 0, "");
        } else {
            playbackModel.getPlayerManager().setWindowState(PlayerManager.WIN_STATES.NONE, 0, "");
        }
        if (windowControl.isAudioOn(0)) {
            windowControl.stopAudio(0);
        }
        // Turns auto-replay back on before refreshing the window, re-enables the toolbar and marks
        // the fragment inactive.
        playbackModel.getPlayerManager().setAutoReplay(true);
        windowControl.refresh(0);
        windowControl.hideWindowState(0);
        windowControl.setToolbarEnabled(0, true);
        if (playView.getPlaybackFragment() != null) {
            playView.getPlaybackFragment().setActive(false);
        }
    }

    @Override
    public void onWheelScrollStateChanged(int i) {

    }

    public String getRecordDate() {
        return cloudRecordHelper.getRecordDate();
    }


    public void cancelQueryTask() {
        if (queryTask != null) {
            Log.i("32752", "mQueryCloudRecordTask cancel true");
            // The field is cleared after cancelling, so a second call does nothing.
            queryTask.cancelTask(true);
            queryTask = null;
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // Recording the state here is what lets onPlaybackComplete decide whether to replay.
        this.playState = playState;
        PlayTipHelper.hideTip();
    }

    public void playSelectedItem() {
        int selectedPosition = cloudAdapter.getSelectedPosition();
        // scrollToItem runs even for -1; only a real position triggers the click, which then
        // follows the same fast-click and play/pause path as a tap.
        View view = cloudAdapter.scrollToItem(selectedPosition);
        if (selectedPosition != -1) {
            onCloudItemClick(view, selectedPosition);
        }
    }

    public boolean getItemSelected() {
        return itemSelected;
    }

    @Override
    public void onRefresh() {
        queryRecords(playView.getCurrentDate());
    }

    @Override
    public void onLoadMore() {
        // Stops the refresh indicator, then requests the adapter's current page index for the date
        // being shown.
        cloudAdapter.stopRefresh();
        queryCloudRecordsPage(playView.getCurrentDate(), cloudAdapter.getPageIndex());
    }


    @Override
    public void onPlaybackComplete() {
        // Runs on the model's handler. When the last reported state is 0, it replays the video at
        // the picker's selectedIndex and selects it without a view.
        playbackModel.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (playState == 0) {
                    cloudAdapter.refresh();
                    cloudAdapter.playVideo(selectedIndex, playbackModel.getChannel().getDeviceSN());
                    cloudAdapter.selectItem(selectedIndex, (View) null);
                }

            }
        });
    }
}
