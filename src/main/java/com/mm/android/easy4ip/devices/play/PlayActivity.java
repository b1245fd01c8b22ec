/*
 * Hosts live preview and recorded playback for one device channel and turns presenter decisions
 * into screen state. onCreate runs initPlayWindow, which builds the PlayEngine, its two
 * controllers, the PlayPresenter and a handler, and routes every button, touch layout and window
 * event to the presenter; initPreviewData then reads the intent bundle and picks the starting
 * mode. The presenter calls back through the PlayView methods to move between preview, timeline
 * and cloud modes, swapping a list fragment and a playback bar fragment in their containers. Month
 * record queries come back through onCalendarResult, which uses the pendingCalendarLoad counter to
 * tell popup refreshes from the first mode decision. Cloud video lists and device playback data
 * are cached per date string, and in landscape a delayed runnable hides the controls.
 */
package com.mm.android.easy4ip.devices.play;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.mm.android.player.PlayEngine;
import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseTitleActivity;
import com.mm.android.common.baseclass.CoverChangedEvent;
import com.mm.android.common.baseclass.PresenterHandler;
import com.mm.android.common.utils.Analytics;
import com.mm.android.common.util.ClickUtil;
import com.mm.android.common.title.CommonTitle;
import com.mm.android.easy4ip.devices.play.view.CloudVideoAdapter;
import com.mm.android.easy4ip.devices.play.view.PlayDeviceView;
import com.mm.android.easy4ip.devices.play.view.PlayView;
import com.mm.android.easy4ip.devices.play.view.PlaybackBarView;
import com.mm.android.easy4ip.devices.play.controller.DeviceController;
import com.mm.android.easy4ip.devices.play.controller.DevicePasswordController;
import com.mm.android.easy4ip.devices.play.controller.TalkController;
import com.mm.android.easy4ip.devices.play.presenter.PlayPresenter;
import com.mm.android.easy4ip.devices.play.playdevice.PlayCloudFragment;
import com.mm.android.easy4ip.devices.play.playdevice.PlayDeviceFragment;
import com.mm.android.easy4ip.devices.play.playdevice.PlaybackBarFragment;
import com.mm.android.easy4ip.share.AppConstant;
import com.mm.android.easy4ip.share.helper.AnimHelper;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.easy4ip.share.views.CLinkedHashMap;
import com.mm.android.easy4ip.share.views.CalendarPopup;
import com.mm.android.easy4ip.share.views.CustomTouchRelativeLayout;
import com.mm.android.easy4ip.share.views.DateTabView;
import com.mm.android.easy4ip.share.views.MyCustomHorizontalScrollView;
import com.mm.android.easy4ip.share.views.popwindow.CloseSharePop;
import com.mm.android.easy4ip.share.views.popwindow.CopyShareLinkPop;
import com.mm.android.easy4ip.share.views.popwindow.DevCodePopup;
import com.mm.android.easy4ip.share.views.popwindow.DeviceListPop;
import com.mm.android.easy4ip.share.views.popwindow.PtzPop;
import com.mm.android.easy4ip.share.views.popwindow.ResetShareTimePop;
import com.mm.android.easy4ip.share.views.popwindow.SetShareTimePop;
import com.mm.android.easy4ip.share.views.popwindow.ShareChoosePop;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.ChannelManager;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.buss.task.RunningTask;
import com.mm.android.logic.utility.AccountPrefs;
import com.mm.android.logic.utility.CloudVideo;
import com.mm.android.logic.utility.PlaybackDeviceCache;
import com.mm.android.qcw1000.R;
import com.mm.uc.PlayWindow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Route(path = "/app/activity/PlayActivity")
public class PlayActivity extends BaseTitleActivity implements PlayView, CustomTouchRelativeLayout.OnMyTouchListener {

    /**
     * Passed as the size argument to both date-keyed CLinkedHashMap caches created in
     * initPreviewData.
     */
    private static final int MAX_ITEMS = 7;
    private static final int ERROR_CODE = 20000 * (-1);

    @BindView(R.id.topbar)
    CustomTouchRelativeLayout topbar;
    @BindView(R.id.play_control)
    CustomTouchRelativeLayout control;
    @BindView(R.id.play_land_control)
    CustomTouchRelativeLayout landControl;
    @BindView(R.id.playwindow_container)
    RelativeLayout playwindowContainer;
    @BindView(R.id.play_list_container)
    FrameLayout playListContainer;
    @BindView(R.id.play_bar_container)
    FrameLayout playBarContainer;
    @BindView(R.id.play_container)
    CustomTouchRelativeLayout playContainer;
    @BindView(R.id.left_battery)
    TextView leftBattery;
    @BindView(R.id.topbar_title)
    TextView topbarTitle;
    @BindView(com.facebook.R.id.title)
    CommonTitle commonTitle;
    @BindView(R.id.channelpage_container)
    LinearLayout channelpageContainer;
    @BindView(R.id.channelpage_info)
    TextView channelpageInfo;
    @BindView(R.id.left_btn)
    ImageButton leftBtn;
    @BindView(R.id.right_btn2)
    ImageButton rightBtn2;
    @BindView(R.id.right_btn)
    ImageButton rightBtn;
    @BindView(R.id.play_control_scrollview)
    MyCustomHorizontalScrollView controlScrollview;
    @BindView(R.id.play_control_right)
    ImageButton controlRight;
    @BindView(R.id.play_control_left)
    ImageButton controlLeft;

    /**
     * Pixel offsets read once in initPreviewData from dimension resources.
     */
    int controlMargin;
    int controlFirstMargin;
    /**
     * Set true only when the control strip reports it reached its right edge; scrollToEnd uses it
     * to scroll back to that edge after the strip changes.
     */
    private boolean scrolledToEnd = false;
    /**
     * True between onResume and onPause; onMessageEvent reads it to stop talking when an
     * "isTalking" event arrives while the screen is not resumed.
     */
    private boolean resumed = false;

    @BindView(R.id.play_cloud_date)
    DateTabView cloudDate;
    @BindView(R.id.bottom_container)
    LinearLayout bottomContainer;
    @BindView(R.id.loading_progress)
    ProgressBar loadingProgress;
    @BindView(R.id.talkinfo_container)
    LinearLayout talkinfoContainer;
    @BindView(R.id.blank_container)
    FrameLayout blankContainer;

    /**
     * The engine, both controllers, presenter and handler are all created in initPlayWindow, so
     * every other method assumes it has already run.
     */
    PlayPresenter presenter;
    PlayEngine playEngine;
    DeviceController deviceController;
    TalkController talkController;
    Handler uiHandler;
    DevCodePopup popWindowFactory;
    /**
     * onResume skips restoring playback on the first resume, because initPreviewData has already
     * started it during onCreate.
     */
    boolean firstResume = true;
    PtzPop ptzPop;
    DeviceListPop deviceListPop;
    /**
     * The fragment in play_list_container. Many methods branch on its type: showTimeLineList
     * installs a PlayCloudFragment and showCloudVideoList installs a PlayDeviceFragment, so the
     * type tells which list is on screen.
     */
    Fragment currentFragment;
    /**
     * Created by showPlaybackBar. switchWindowMode removes the fragment when entering preview but
     * does not clear this field, so getPlaybackFragment keeps returning the last one.
     */
    PlaybackBarFragment playbackBarFragment;
    private SetShareTimePop setShareTimePop;
    private ShareChoosePop shareChoosePop;
    private ResetShareTimePop resetShareTimePop;
    private CloseSharePop closeSharePop;
    private CopyShareLinkPop copyShareLinkPop;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    /**
     * switchPlaybackDate always sets this true, and onDateSelected sets it to whether the picked
     * day differs from currentDate; setDateChanged lets callers reset it.
     */
    private boolean dateChanged;

    @BindView(R.id.play_playwindow)
    PlayWindow playWindow;
    @BindView(R.id.wonderful_day_btn)
    LinearLayout wonderfulDayBtn;
    @BindView(R.id.play_btn)
    ImageButton playBtn;
    @BindView(R.id.preview_mode_btn)
    Button previewModeBtn;
    @BindView(R.id.playback_mode_btn)
    Button playbackModeBtn;

    @BindView(R.id.play_sound_btn)
    ImageButton soundBtn;
    @BindView(R.id.play_talk_btn)
    ImageButton talkBtn;
    @BindView(R.id.play_stream_btn)
    ImageButton streamBtn;
    @BindView(R.id.play_max_btn)
    ImageButton maxBtn;
    @BindView(R.id.play_max_btn2)
    ImageButton maxBtn2;

    @BindView(R.id.play_split_btn)
    ImageButton splitBtn;
    @BindView(R.id.play_ptz_btn)
    ImageButton ptzBtn;
    @BindView(R.id.play_snapshot_btn)
    ImageButton snapshotBtn;
    @BindView(R.id.play_record_btn)
    ImageButton recordBtn;
    @BindView(R.id.play_heatmap_btn)
    ImageButton heatmapBtn;
    @BindView(R.id.play_live_btn)
    ImageButton liveBtn;

    @BindView(R.id.play_land_btn)
    ImageButton landBtn;
    @BindView(R.id.play_sound_land_btn)
    ImageButton soundLandBtn;
    @BindView(R.id.play_talk_land_btn)
    ImageButton talkLandBtn;
    @BindView(R.id.play_stream_land_btn)
    ImageButton streamLandBtn;
    @BindView(R.id.play_split_land_btn)
    ImageButton splitLandBtn;
    @BindView(R.id.play_ptz_land_btn)
    ImageButton ptzLandBtn;
    @BindView(R.id.play_snapshot_land_btn)
    ImageButton snapshotLandBtn;
    @BindView(R.id.play_record_land_btn)
    ImageButton recordLandBtn;
    @BindView(R.id.play_heatmap_land_btn)
    ImageButton heatmapLandBtn;
    @BindView(R.id.play_live_land_btn)
    ImageButton liveLandBtn;

    /**
     * The selected day as "yyyy-MM-dd", seeded from the date tab title in initDateTab and used as
     * the key for the cloud video cache.
     */
    private String currentDate = "";
    /**
     * Maps a "yyyy-MM" month key to per-day flags and grows as popup month queries return, so
     * months already visited keep their marks in the calendar popup.
     */
    private HashMap<String, int[]> dayVideoMap = new HashMap<>();
    /**
     * Tasks registered by other code; cancelRunningTasks cancels each with false but leaves them
     * in the set.
     */
    public Set<RunningTask> runningTasks = new HashSet<>();
    /**
     * Posted with a delay by scheduleHideControls and removed by cancelHideControls. It toggles
     * rather than hides, so it only hides when the controls are showing at the moment it runs.
     */
    Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            PlayActivity.this.toggleControls();
        }
    };
    private CalendarPopup calendarPop;
    /**
     * Outer key is the date string; the inner key is the channel's device SN followed by its
     * number, so each day keeps one list per channel.
     */
    private CLinkedHashMap<String, Map<String, ArrayList<CloudVideo>>> cloudVideoCache;
    /**
     * Outer key is the date string; the inner map keys playback data by Channel object, as looked
     * up in getDeviceCache with the engine's channel.
     */
    private CLinkedHashMap<String, Map<Channel, PlaybackDeviceCache>> deviceCache;
    private int pageIndex = 1;
    /**
     * Keyed by device SN followed by channel number; onCalendarResult records whether the current
     * month has video, and the portrait branch of onConfigurationChanged reads it to decide
     * whether the playback mode button shows.
     */
    private HashMap<String, Boolean> dayHasVideo;
    /**
     * Incremented by onCalendarMonthChanged and showCalendarPopup and decremented in
     * onCalendarResult, which never lets it drop below zero.
     */
    private int pendingCalendarLoad;
    /**
     * Registered with the share dialog in shareLink; cancel and error results are ignored.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback() {
        @Override
        public void onSuccess(Object o) {
            onShareResult((Sharer.Result) o);
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(FacebookException e) {

        }

        public void onShareResult(Sharer.Result result) {
            Message.obtain().what = 0;
        }
    };

    /**
     * Wires the whole screen together, so it must run before anything that touches playEngine,
     * presenter or uiHandler, which includes initPreviewData.
     */
    private void initPlayWindow() {
        getWindow().setFlags(128, 128);
        playWindow.initWindow(16, 1, 0);

        // The controllers take the engine, and the engine is then given the controllers, so both
        // directions are linked before the presenter is built over all three.
        playEngine = new PlayEngine(this, playWindow);
        deviceController = new DeviceController(playEngine, this);
        talkController = new TalkController(playEngine, this);
        playEngine.setControllers(deviceController, talkController);

        presenter = new PlayPresenter(this, playEngine, deviceController, talkController);
        // The handler wraps the presenter and is given to the engine, so engine messages reach the
        // presenter on this handler's thread; uiHandler also carries the activity's own posted
        // work and delayed hide.
        uiHandler = new PresenterHandler(presenter);
        playEngine.setHandler(uiHandler);

        // The window and all buttons below share the single presenter listener, which tells them
        // apart.
        playWindow.setWindowListener(presenter);

        wonderfulDayBtn.setOnClickListener(presenter);
        playBtn.setOnClickListener(presenter);
        soundBtn.setOnClickListener(presenter);
        previewModeBtn.setOnClickListener(presenter);
        playbackModeBtn.setOnClickListener(presenter);
        talkBtn.setOnClickListener(presenter);
        streamBtn.setOnClickListener(presenter);
        maxBtn.setOnClickListener(presenter);
        maxBtn2.setOnClickListener(presenter);
        splitBtn.setOnClickListener(presenter);
        channelpageContainer.setOnClickListener(presenter);
        ptzBtn.setOnClickListener(presenter);
        snapshotBtn.setOnClickListener(presenter);
        recordBtn.setOnClickListener(presenter);
        heatmapBtn.setOnClickListener(presenter);
        liveBtn.setOnClickListener(presenter);

        landBtn.setOnClickListener(presenter);
        soundLandBtn.setOnClickListener(presenter);
        talkLandBtn.setOnClickListener(presenter);
        streamLandBtn.setOnClickListener(presenter);
        splitLandBtn.setOnClickListener(presenter);
        ptzLandBtn.setOnClickListener(presenter);
        snapshotLandBtn.setOnClickListener(presenter);
        recordLandBtn.setOnClickListener(presenter);
        heatmapLandBtn.setOnClickListener(presenter);
        liveLandBtn.setOnClickListener(presenter);

        leftBtn.setOnClickListener(presenter);
        rightBtn.setOnClickListener(presenter);
        rightBtn2.setOnClickListener(presenter);

        controlScrollview.setSmoothScrollingEnabled(true);
        // Keeps the two arrow hints in step with the control strip's scroll position: at the left
        // edge only the right arrow shows, at the right edge only the left arrow, both in between
        // and neither when there is nothing to scroll.
        controlScrollview.setOnScrollStateChangedListener(new MyCustomHorizontalScrollView.OnScrollStateChangedListener() {
            @Override
            public void onScrollStateChanged(MyCustomHorizontalScrollView.ScrollType scrollType) {

                switch (scrollType) {
                    case LEFT:
                        controlLeft.setVisibility(View.INVISIBLE);
                        controlRight.setVisibility(View.VISIBLE);
                        scrolledToEnd = false;
                        break;
                    case RIGHT:
                        controlLeft.setVisibility(View.VISIBLE);
                        controlRight.setVisibility(View.INVISIBLE);
                        scrolledToEnd = true;
                        break;
                    case MIDDLE:
                        controlLeft.setVisibility(View.VISIBLE);
                        controlRight.setVisibility(View.VISIBLE);
                        scrolledToEnd = false;
                        break;
                    case NONE:
                        controlLeft.setVisibility(View.INVISIBLE);
                        controlRight.setVisibility(View.INVISIBLE);
                        scrolledToEnd = false;
                        break;
                    default:
                        break;
                }
            }
        });

        // The calendar popup and date tab take the presenter's calendar presenter as listener, so
        // these init calls must follow presenter creation above.
        popWindowFactory = new DevCodePopup();
        initCalendarPopup();
        initDateTab();
        initTitleBar();
        initTouchListeners();
    }

    /**
     * Reads the "previewData" bundle (a serialized Device and channel list) and chooses the first
     * mode; when the bundle is missing nothing starts playing. The channel list must hold at least
     * one entry whenever get(0) is reached, which is the offline path and the type-G check.
     */
    private void initPreviewData() {
        controlMargin = getResources().getDimensionPixelOffset(R.dimen.play_control_margin);
        controlFirstMargin = getResources().getDimensionPixelOffset(R.dimen.play_control_first_margin);
        cloudVideoCache = new CLinkedHashMap<>(MAX_ITEMS);
        deviceCache = new CLinkedHashMap<>(MAX_ITEMS);
        dayHasVideo = new HashMap<>();

        // Applies the window's current split number so the split icon and page indicator match it
        // before any stream starts.
        setSplitMode(playWindow.getSplitNumber());
        Bundle previewData = getIntent().getBundleExtra("previewData");
        if (previewData != null) {
            Device dev = (Device) previewData.getSerializable("device");
            List<Channel> channels = (List<Channel>) previewData.getSerializable("channels");

            // An online device goes to live preview unless it is type G and its first channel is
            // offline; that case and any offline device start in timeline playback on the first
            // channel.
            if (CommonHelper.isDeviceOnline(dev)) {
                if (CommonHelper.isDeviceTypeG(dev) && !CommonHelper.isChannelOnline(dev, channels.get(0).getNum())) {
                    Channel channel = channels.get(0);
                    playEngine.setChannel(channel);
                    playEngine.setChannels(channels);
                    switchWindowMode(AppConstant.PLAY_MODE_TIMELINE);
                    // resolveDeviceState may start a month query or choose the list directly;
                    // loadChannel follows once the engine already holds the channel and channel
                    // list set above.
                    resolveDeviceState(false);
                    presenter.loadChannel();
                } else {
                    // initPreview runs first because onChannelSelected reads the device and
                    // channel back from the engine, and resolveDeviceState(true) lets a newer
                    // device query its calendar while preview starts.
                    presenter.initPreview(previewData);
                    switchWindowMode(AppConstant.PLAY_MODE_PREVIEW);
                    resolveDeviceState(true);
                    presenter.getPreviewPresenter().startPreview();
                    presenter.onChannelSelected(playEngine.getDevice().getSN(), playEngine.getChannel().getNum());
                }
            } else {
                Channel channel = channels.get(0);
                playEngine.setChannel(channel);
                playEngine.setChannels(channels);
                switchWindowMode(AppConstant.PLAY_MODE_TIMELINE);
                resolveDeviceState(false);
                presenter.loadChannel();
            }
        }
    }

    /**
     * False when the engine has no device yet, so callers need no separate null check; otherwise
     * it defers to the platform check.
     */
    private boolean hasActiveDevice() {
        return playEngine.getDevice() != null ? CommonHelper.isDevicePlatformAtLeast1(playEngine.getDevice()) : false;
    }

    private void initDateTab() {

        cloudDate.setOnDateChangeListener(presenter.getCalendarPresenter());
        cloudDate.setOnDateClickListener(presenter.getCalendarPresenter());

        // Seeds currentDate from whatever day the tab displays at startup.
        currentDate = cloudDate.getTitleText();
    }

    private void initCalendarPopup() {
        // The calendar presenter is cast to the popup's date and month listener interfaces, so it
        // must implement both or these casts fail at startup.
        calendarPop = new CalendarPopup(this, -1, -1);
        calendarPop.setOnDateSelectedListener((CalendarPopup.OnDateSelectedListener) presenter.getCalendarPresenter());
        calendarPop.setOnMonthChangedListener((CalendarPopup.OnMonthChangedListener) presenter.getCalendarPresenter());
        calendarPop.setFocusable(true);
        calendarPop.setOutsideTouchable(true);
        calendarPop.setBackgroundDrawable(new BitmapDrawable());
        calendarPop.setAnimationStyle(R.style.popwin_anim_style);
    }

    /**
     * Looks only at the key for the current month, formatted "yyyy-MM", whatever other months the
     * map holds. It returns true as soon as one day's flag equals exactly 1; for flags [0, 0, 1,
     * 0] it stops at index 2, and a missing month gives false.
     */
    private boolean hasVideoOnDay(HashMap<String, int[]> dayVideoHashMap) {
        boolean hasVideoOnDay = false;
        String nowYearMonth = new SimpleDateFormat("yyyy-MM").format(new Date());

        int[] dayVideState = dayVideoHashMap.get(nowYearMonth);
        if (dayVideState != null) {
            for (int i = 0; i < dayVideState.length; i++) {
                if (dayVideState[i] == 1) {
                    return true;
                }
            }
        }
        return hasVideoOnDay;
    }

    /**
     * Moves playback to a new "yyyy-MM-dd" day. With the timeline list showing, the list is reset
     * and filled from the cache or a new query; with the device list showing, playback stops and
     * the fragment is replaced with a fresh one.
     */
    private void switchPlaybackDate(String date) {

        Analytics.onEvent(this, "playbackSwitchDate");

        // The loading indicator is shown before either branch, and dateChanged is set true without
        // comparing against the old date.
        loadingProgress.setVisibility(View.VISIBLE);
        dateChanged = true;
        currentDate = date;
        setCurrentDate(currentDate);

        if (currentFragment instanceof PlayCloudFragment) {

            CloudVideoAdapter cloudAdapter = (CloudVideoAdapter) currentFragment;
            SimpleDateFormat currentSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date currentDate_new = null;
            try {
                // A date that fails to parse is only logged; the list is still hidden and reset,
                // and the query below still uses the raw string.
                currentDate_new = currentSimpleDateFormat.parse(date);
                cloudAdapter.setDate(currentDate_new);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            cloudAdapter.hideList();
            cloudAdapter.resetLastTime();

            // Pull-to-refresh stays as it was while in preview mode and is turned on for the
            // playback modes.
            if (presenter.getMode() != AppConstant.PLAY_MODE_PREVIEW) {
                cloudAdapter.setRefreshEnabled(true);
            }

            // A cache hit for this date and the current channel fills the list with no query; a
            // miss asks the record presenter, whose result later goes through cacheCloudVideos.
            ArrayList<CloudVideo> cachedCVList = getCloudVideos(date);
            if (cachedCVList != null) {
                cloudAdapter.onCloudVideosLoaded(cachedCVList, 20000, 20000);
            } else {
                presenter.getRecordPresenter().queryCloudVideos(currentDate);
            }

            setBottomVisible(true);
        } else if (currentFragment instanceof PlayDeviceFragment) {

            ((PlayDeviceView) currentFragment).stopPlayback();
            // Device playback records are cleared only when the engine is in cloud mode, before
            // showCloudVideoList swaps in a new PlayDeviceFragment.
            if (playEngine.getPlayMode() == AppConstant.PLAY_MODE_CLOUD) {
                presenter.getDevicePlaybackPresenter().clearRecords();
            }
            showCloudVideoList();
        }
    }

    /**
     * Type D devices are left alone. Devices that pass hasActiveDevice start a month query, so
     * onCalendarResult picks the list. Older devices pick directly: online goes to the cloud list
     * and offline to the timeline list.
     */
    private void resolveDeviceState(boolean online) {

        if (!CommonHelper.isDeviceTypeD(playEngine.getDevice())) {
            if (hasActiveDevice()) {
                Log.i("32752", online ? "online_new_device" : "offline_new_device");
                showCurrentCalendar();
            } else {
                Log.i("32752", online ? "online_old_device" : "offline_old_device");
                refreshModeUi(online ? AppConstant.PLAY_MODE_CLOUD : AppConstant.PLAY_MODE_TIMELINE);
            }
        }
    }

    /**
     * The talk banner shows only in landscape preview while talking; portrait and both playback
     * modes hide it whatever the argument.
     */
    private void setTalkInfoVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT || presenter.getMode() != AppConstant.PLAY_MODE_PREVIEW) {
            visibility = View.GONE;
        }
        talkinfoContainer.setVisibility(visibility);
    }

    @Override
    public PlayPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onHidden() {

    }

    /**
     * Installs a new PlayCloudFragment on every call. commitAllowingStateLoss lets this run from
     * an async result after the activity state is saved without throwing.
     */
    @Override
    public void showTimeLineList() {
        currentFragment = new PlayCloudFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.play_list_container, currentFragment);
        fragmentTransaction.commitAllowingStateLoss();
        playbackModeBtn.setText(getResources().getString(R.string.playback_tab_time_line));
    }

    /**
     * Installs a new PlayDeviceFragment on every call and labels the mode button for cloud video,
     * using the same state-loss-tolerant commit as showTimeLineList.
     */
    @Override
    public void showCloudVideoList() {
        currentFragment = new PlayDeviceFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.play_list_container, currentFragment);
        fragmentTransaction.commitAllowingStateLoss();
        playbackModeBtn.setText(getResources().getString(R.string.playback_tab_cloud_video));
    }

    /**
     * Uses a plain commit, so it must be called while the activity can still commit fragment
     * transactions, before its state is saved.
     */
    public void showPlaybackBar() {
        playbackBarFragment = new PlaybackBarFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.play_bar_container, playbackBarFragment);
        fragmentTransaction.commit();
    }

    /**
     * The new pop is assigned before the toggle, so when the button was already selected,
     * setPtzSelected(false) dismisses this freshly created pop and clears the selection; otherwise
     * the pop stays and the button turns selected. The pop fills the width only in portrait.
     */
    @Override
    public void showPtzPop() {
        boolean fullWidth = !isLandscape();
        ptzPop = (PtzPop) popWindowFactory.createPopWindow(this, fullWidth, AppConstant.PopWindowType.PTZPop, null);
        ptzPop.setPresenter(presenter.getPreviewPresenter());
        final boolean selected = !ptzBtn.isSelected();
        setPtzSelected(selected);
    }

    @Override
    public void dismissDeviceListPop() {
        if (deviceListPop != null) {
            Log.i("32752", "mDevListPopWindow.dismiss");
            deviceListPop.dismiss();
        }
    }

    @Override
    public void stopStream() {
        presenter.getPreviewPresenter().stopStream();
    }

    @Override
    public void closePage() {
        finish();
    }

    /**
     * Operator precedence groups the condition as PREVIEW || (A && B): going landscape needs
     * preview mode, or else every list on screen must be in its full state, where a
     * PlayCloudFragment must have its list visible and a PlayDeviceFragment its seek bar visible.
     */
    @Override
    public void toggleOrientation() {
        if (isLandscape()) {
            setRequestedOrientation(1);
        } else if (presenter.getMode() == AppConstant.PLAY_MODE_PREVIEW
                || (!(currentFragment instanceof PlayCloudFragment) || ((PlayCloudFragment) currentFragment).isListVisible())
                && (!(currentFragment instanceof PlayDeviceFragment) || ((PlayDeviceFragment) currentFragment).isSeekBarVisible())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * getCurrentPage is zero-based, so the second of four pages reads "2/4"; with one page or none
     * the indicator is hidden.
     */
    @Override
    public void updatePageIndicator() {
        if (playWindow.getPageCount() > 1) {
            String pageStr = playWindow.getCurrentPage() + 1 + "/" + playWindow.getPageCount();
            channelpageInfo.setText(pageStr);
            channelpageContainer.setVisibility(View.VISIBLE);
        } else {
            channelpageContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getActivityContext() {
        return this;
    }

    @Override
    public void stopTalking() {
        talkController.stopTalk();
    }

    @Override
    public void onPlayWindowIdle() {

    }

    @Override
    public void hideControlsIfLandscape() {
        // Only landscape auto-hides the controls; in portrait nothing is scheduled.
        if (isLandscape()) {
            scheduleHideControls();
        }
    }

    @Override
    public void showSetShareTimePop() {
        // Each share popup gets a new DevCodePopup factory loaded with its data, unlike the PTZ
        // and device list popups, which reuse popWindowFactory.
        DevCodePopup factory = new DevCodePopup();
        factory.setChannel(playEngine.getChannel());
        setShareTimePop = (SetShareTimePop) factory.createPopWindow(this, true, AppConstant.PopWindowType.SetShareTimePop, presenter);
    }

    @Override
    public void showCloseSharePop() {
        DevCodePopup factory = new DevCodePopup();
        closeSharePop = (CloseSharePop) factory.createPopWindow(this, true, AppConstant.PopWindowType.CloseSharePop, presenter);
    }

    /**
     * In portrait the list returns. In landscape it is set INVISIBLE, which keeps its layout
     * space, and any other orientation value leaves the list untouched.
     */
    public void hideLoading() {
        loadingProgress.setVisibility(View.GONE);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            playListContainer.setVisibility(View.VISIBLE);
        } else if (isLandscape()) {
            playListContainer.setVisibility(View.INVISIBLE);
        }
    }

    public void showLoading() {
        loadingProgress.setVisibility(View.VISIBLE);
        playListContainer.setVisibility(View.INVISIBLE);
    }

    public HashMap<String, Boolean> getDayVideoState() {
        return dayHasVideo;
    }

    @Override
    public void showChooseSharePop(long devId) {
        DevCodePopup factory = new DevCodePopup();
        factory.setShareInfo(devId, "");
        shareChoosePop = (ShareChoosePop) factory.createPopWindow(this, true, AppConstant.PopWindowType.ShareChooseAppPop, presenter);
    }

    @Override
    public void showCopyLinkPop(long time, String shareLink) {
        DevCodePopup factory = new DevCodePopup();
        factory.setShareInfo(time, shareLink);
        copyShareLinkPop = (CopyShareLinkPop) factory.createPopWindow(this, true, AppConstant.PopWindowType.CopyShareLinkPop, presenter);
    }

    /**
     * Fetches or creates the map for this date, then puts it back, so a new inner map is stored.
     * An existing entry for the same channel is replaced.
     */
    public void cacheDevice(String dateStr, PlaybackDeviceCache playbackDeviceCache) {

        Channel channel = playbackDeviceCache.getChannel();

        Map<Channel, PlaybackDeviceCache> deviceMap = deviceCache.get(dateStr);
        if (deviceMap == null) {
            deviceMap = new HashMap<>();
        }
        deviceMap.put(channel, playbackDeviceCache);
        deviceCache.put(dateStr, deviceMap);
        Log.i("32752", "mCacheDeviceMap:" + deviceCache.toString());
    }

    /**
     * Stores the list for this date under the SN-plus-number key unless the list cached for
     * currentDate already contains every new item. With old [a, b, c], new [a, b] is skipped and
     * new [a, d] replaces it; with nothing cached it is stored.
     */
    public void cacheCloudVideos(String dateStr, ArrayList<CloudVideo> cloudVideos) {

        // The comparison list comes from getCurrentDate, not from dateStr, so it matches the date
        // being stored only when the two are the same.
        ArrayList<CloudVideo> oldCacheList = getCloudVideos(getCurrentDate());
        String channelKey = playEngine.getChannel().getDeviceSN() + playEngine.getChannel().getNum();
        Map<String, ArrayList<CloudVideo>> videoMap = cloudVideoCache.get(dateStr);

        if (videoMap == null) {
            videoMap = new HashMap<>();
        }

        if (oldCacheList == null || !oldCacheList.containsAll(cloudVideos)) {
            videoMap.put(channelKey, cloudVideos);
            cloudVideoCache.put(dateStr, videoMap);
        }

        Log.i("32752", "cacheCloudlist:" + cloudVideoCache.toString());

    }

    /**
     * Builds a zero-padded "yyyy-MM" key from the popup's new month; Calendar.MONTH is zero-based,
     * so index 0 gives "-01" and index 10 gives "-11".
     */
    @Override
    public void onCalendarMonthChanged(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        String dateStr = year + "-" + month;
        if (month < 10) {
            dateStr = year + "-0" + month;
        }

        Channel ci = playEngine.getChannel();
        // Hands the popup the marks gathered so far before the new month's result arrives; with no
        // channel no query is sent and the counter is not raised.
        calendarPop.setDayVideoMap(dayVideoMap);

        if (ci != null) {
            // Counts the coming onCalendarResult as a popup refresh, so it updates the day map
            // instead of switching modes.
            pendingCalendarLoad++;
            presenter.getCalendarPresenter().queryMonthRecords(dateStr, ci.getDeviceSN(), ci.getNum());
        }
    }

    /**
     * Works only while the popup exists with content and dismisses it first.
     */
    @Override
    public void onDateSelected(Date currentDateSel) {

        if (calendarPop != null && calendarPop.getContentView() != null) {
            calendarPop.dismiss();

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // dateChanged is computed before currentDate is overwritten; reversing these lines
            // would always compare the new date with itself.
            dateChanged = !simpleDateFormat.format(currentDateSel).equals(currentDate);
            currentDate = simpleDateFormat.format(currentDateSel);
            setCurrentDate(currentDate);

            cloudDate.setTitleText(currentDate);

            // The timeline list path repeats most of switchPlaybackDate but does not hide the
            // list, and shows the loading indicator only on a cache miss; the device list path
            // hands over to switchPlaybackDate.
            if (currentFragment instanceof PlayCloudFragment) {

                CloudVideoAdapter cloudAdapter = (CloudVideoAdapter) currentFragment;
                cloudAdapter.setDate(currentDateSel);
                cloudAdapter.resetLastTime();

                if (presenter.getMode() != AppConstant.PLAY_MODE_PREVIEW) {
                    cloudAdapter.setRefreshEnabled(true);
                }

                ArrayList<CloudVideo> cachedCVList = getCloudVideos(currentDate);
                if (cachedCVList != null) {
                    cloudAdapter.onCloudVideosLoaded(cachedCVList, 20000, 20000);
                } else {
                    loadingProgress.setVisibility(View.VISIBLE);
                    presenter.getRecordPresenter().queryCloudVideos(currentDate);
                }

                setBottomVisible(true);
            } else if (currentFragment instanceof PlayDeviceFragment) {
                switchPlaybackDate(currentDate);
            }
        }
    }

    /**
     * There are three paths. An ERROR_CODE (-20000) size forces cloud mode. A result that answers
     * a month query raised from the calendar popup (pendingCalendarLoad counts them) only adds its
     * month to the popup's day map. Any other result, such as the query from showCurrentCalendar,
     * which is never counted, decides which playback list to show from whether this month has video.
     */
    @Override
    public void onCalendarResult(HashMap<String, int[]> dayVideoHashMap, int calendarVideoSize) {
        // Every result clears the loading indicator first, whichever branch follows.
        hideLoading();
        if (calendarVideoSize == ERROR_CODE) {
            if (pendingCalendarLoad > 0) {
                pendingCalendarLoad--;
            }
            refreshModeUi(AppConstant.PLAY_MODE_CLOUD);
        } else if (pendingCalendarLoad > 0) {
            // One popup query is answered; the months stepped through before keep their marks.
            dayVideoMap.putAll(dayVideoHashMap);
            calendarPop.setDayVideoMap(dayVideoMap);
            pendingCalendarLoad--;
        } else {
            // Reads the engine's device and channel, so a first-decision result must arrive while
            // both are set.
            String deviceSN = playEngine.getDevice().getSN();
            int num = playEngine.getChannel().getNum();

            if (hasVideoOnDay(dayVideoHashMap)) {
                Log.i("32752", "calendar video list return true ：" + deviceSN + num);
                dayHasVideo.put(deviceSN + num, true);
                refreshModeUi(AppConstant.PLAY_MODE_TIMELINE);
            } else {
                Log.i("32752", "calendar video list return false：" + deviceSN + num);
                dayHasVideo.put(deviceSN + num, false);
                // With no video this month, an online device goes to the cloud list. An offline
                // one keeps a missing or timeline list and otherwise switches to the timeline
                // list.
                if (CommonHelper.isDeviceOnline(playEngine.getDevice())) {
                    refreshModeUi(AppConstant.PLAY_MODE_CLOUD);
                } else {
                    if (getCurrentFragment() == null || getCurrentFragment() instanceof PlayCloudFragment) {
                        return;
                    }
                    refreshModeUi(AppConstant.PLAY_MODE_TIMELINE);
                }

            }
        }
    }

    /**
     * Shows the playback mode button only in portrait with an online device; landscape or offline
     * hides it whatever the argument.
     */
    @Override
    public void setCalendarVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (isLandscape()) {
            visibility = View.GONE;
        }
        if (!CommonHelper.isDeviceOnline(playEngine.getDevice())) {
            visibility = View.GONE;
        }
        playbackModeBtn.setVisibility(visibility);
    }

    /**
     * Does nothing when the presenter is already in this mode. Otherwise it detaches the window
     * callback, stops window 0, reconfigures the buttons and containers for preview or playback,
     * and only then posts the mode change to the presenter.
     */
    @Override
    public void switchWindowMode(final int mode) {
        if (presenter.getMode() != mode) {
            deviceController.getWindowController().setCallback(null);
            stopWindow(0);
            if (mode == AppConstant.PLAY_MODE_PREVIEW) {
                playBtn.setImageResource(R.drawable.preview_play_selector);
                talkBtn.setVisibility(View.VISIBLE);
                streamBtn.setVisibility(View.VISIBLE);
                maxBtn.setVisibility(View.VISIBLE);
                maxBtn2.setVisibility(View.GONE);
                // Type D devices in preview get no split, PTZ, heatmap or live buttons; other
                // devices show split, PTZ and live, and heatmap stays hidden in both cases.
                if (CommonHelper.isDeviceTypeD(playEngine.getDevice())) {
                    splitBtn.setVisibility(View.GONE);
                    splitLandBtn.setVisibility(View.GONE);
                    ptzBtn.setVisibility(View.GONE);
                    ptzLandBtn.setVisibility(View.GONE);
                    heatmapBtn.setVisibility(View.GONE);
                    heatmapLandBtn.setVisibility(View.GONE);
                    liveBtn.setVisibility(View.GONE);
                    liveLandBtn.setVisibility(View.GONE);
                } else {
                    splitBtn.setVisibility(View.VISIBLE);
                    ptzBtn.setVisibility(View.VISIBLE);
                    heatmapBtn.setVisibility(View.GONE);
                    heatmapLandBtn.setVisibility(View.GONE);
                    liveBtn.setVisibility(View.VISIBLE);
                    liveLandBtn.setVisibility(View.VISIBLE);
                }
                previewModeBtn.setVisibility(View.GONE);

                previewModeBtn.setAnimation(AnimHelper.fadeOut());
                // Leaving playback removes the bar fragment, and the mode button label follows
                // whichever list is still installed.
                if (playbackBarFragment != null) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.remove(playbackBarFragment);
                    fragmentTransaction.commit();

                }
                if (currentFragment instanceof PlayDeviceFragment) {
                    playbackModeBtn.setText(getResources().getString(R.string.playback_tab_cloud_video));
                } else if (currentFragment instanceof PlayCloudFragment) {
                    playbackModeBtn.setText(getResources().getString(R.string.playback_tab_time_line));
                }
                setWonderfulDayEnabled(true);
            } else {
                // Entering either playback mode stops preview, hides the live-only buttons and
                // leaves a single window: window 0 selected, split 1, stream stopped.
                presenter.getPreviewPresenter().stopPreview();
                playBtn.setImageResource(R.drawable.playback_play_selector);
                talkBtn.setVisibility(View.GONE);
                streamBtn.setVisibility(View.GONE);
                splitBtn.setVisibility(View.GONE);
                ptzBtn.setVisibility(View.GONE);
                maxBtn.setVisibility(View.GONE);
                maxBtn2.setVisibility(View.VISIBLE);
                heatmapBtn.setVisibility(View.GONE);
                heatmapLandBtn.setVisibility(View.GONE);
                liveBtn.setVisibility(View.GONE);
                liveLandBtn.setVisibility(View.GONE);

                updatePreviewButtons();

                playWindow.selectWindow(0);
                setSplitMode(1);

                stopWindow(0);
                channelpageContainer.setVisibility(View.GONE);
                // Timeline mode pairs with the PlayCloudFragment list and cloud mode with the
                // PlayDeviceFragment list; an existing list of the right type is kept, and either
                // mode tells the bar fragment, if present, whether it is in cloud mode.
                if (mode == AppConstant.PLAY_MODE_TIMELINE) {
                    if (getPlaybackFragment() != null) {
                        getPlaybackFragment().setCloudMode(false);
                    }
                    showPlaybackBar();
                    if (currentFragment == null || currentFragment instanceof PlayDeviceFragment) {
                        showTimeLineList();
                    }
                    playbackModeBtn.setText(getResources().getString(R.string.playback_tab_time_line));
                } else if (mode == AppConstant.PLAY_MODE_CLOUD) {
                    if (getPlaybackFragment() != null) {
                        getPlaybackFragment().setCloudMode(true);
                    }
                    playbackModeBtn.setText(getResources().getString(R.string.playback_tab_cloud_video));
                    if (currentFragment == null || currentFragment instanceof PlayCloudFragment) {
                        showCloudVideoList();
                    }
                }
            }

            // Uses the fragment as it stands after the switch above.
            setBottomVisible(currentFragment instanceof PlayCloudFragment);
            // Posted, so the presenter's mode still reads the old value for the rest of this call
            // and for anything already queued on the handler.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    presenter.setMode(mode);
                    if (mode == AppConstant.PLAY_MODE_PREVIEW) {
                        updateLandscapeButtons();
                    }
                }
            });
        }
    }

    @Override
    public void onWindowChanged(int windowIndex, int splitMode) {
        refreshWindowControls(windowIndex);
    }

    /**
     * Posted and checked when it runs, so the play buttons follow only the window still selected
     * at that moment.
     */
    @Override
    public void updateWindowSelection(final int windowIndex, final boolean selected) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (windowIndex == playWindow.getSelectedWindowIndex()) {
                    playBtn.setSelected(selected);
                    landBtn.setSelected(selected);
                }
            }
        });
    }

    @Override
    public void showResetShareTimePop(long devId, String pwd) {
        DevCodePopup factory = new DevCodePopup();
        factory.setShareInfo(devId, pwd);
        resetShareTimePop = (ResetShareTimePop) factory.createPopWindow(this, true, AppConstant.PopWindowType.ResetShareTimePop, presenter);
    }

    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }

    @Override
    public void onPlayAction(String action, int windowIndex) {
        showMessage(action);
    }

    public void setDateChanged(boolean dateChanged) {
        this.dateChanged = dateChanged;
    }

    /**
     * Keyed by the engine channel's SN and number, which must be set. Returns null when the date
     * has no entry or this channel has none for that date.
     */
    public ArrayList<CloudVideo> getCloudVideos(String dateStr) {
        String channelKey = playEngine.getChannel().getDeviceSN() + playEngine.getChannel().getNum();
        Map<String, ArrayList<CloudVideo>> videoMap = cloudVideoCache.get(dateStr);

        if (videoMap != null && videoMap.containsKey(channelKey)) {
            return videoMap.get(channelKey);
        } else {
            return null;
        }
    }

    /**
     * Preview requests are ignored. For a playback mode the preview button follows device and
     * channel status unless the engine itself is in preview, the matching list fragment is always
     * replaced, and the presenter is told through a post.
     */
    @Override
    public void refreshModeUi(final int crtMode) {
        if (crtMode != AppConstant.PLAY_MODE_PREVIEW) {
            if (playEngine.getPlayMode() != AppConstant.PLAY_MODE_PREVIEW) {
                if (CommonHelper.isDeviceOnline(playEngine.getDevice())) {
                    if (CommonHelper.isDeviceTypeG(playEngine.getDevice()) && !CommonHelper.isChannelOnline(playEngine.getDevice(), playEngine.getChannel().getNum())) {
                        previewModeBtn.setVisibility(View.GONE);
                    } else {
                        previewModeBtn.setVisibility(View.VISIBLE);
                        previewModeBtn.setAnimation(AnimHelper.fadeIn());
                    }
                } else {
                    previewModeBtn.setVisibility(View.GONE);
                }
            }
            if (crtMode == AppConstant.PLAY_MODE_TIMELINE) {
                showTimeLineList();
            } else if (crtMode == AppConstant.PLAY_MODE_CLOUD) {
                showCloudVideoList();
            }
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    presenter.onPlaybackTypeChanged(crtMode);
                }
            });
        }
    }

    @Override
    public void onWindowStateChanged(int windowIndex, boolean isPlaying) {
        updateWindowSelection(windowIndex, isPlaying);
    }

    /**
     * The bottom container is hidden in every case; a true argument also turns the wonderful-day
     * button back on.
     */
    @Override
    public void setBottomVisible(boolean isPlaybackSelected) {
        bottomContainer.setVisibility(View.GONE);
        if (isPlaybackSelected) {
            setWonderfulDayEnabled(true);
        }
    }

    /**
     * Returns the cached playback data for the engine's current channel on that date, or null when
     * either lookup misses.
     */
    public PlaybackDeviceCache getDeviceCache(String dateStr) {
        Channel ci = playEngine.getChannel();
        Map<Channel, PlaybackDeviceCache> deviceMap = new HashMap();
        deviceMap = deviceCache.get(dateStr);
        if (deviceMap != null && deviceMap.containsKey(ci)) {
            return deviceMap.get(ci);
        }

        return null;
    }

    /**
     * Affects only the selected window. Gateway channels map stream type 0 to the self-adapting
     * icon and 1 to the clear icon, keep the SD icon for other types, and for -1 use the HD icon
     * when the stream is HD; other channels use a selector whose selected state means HD.
     */
    @Override
    public void updateStreamIcon(final int windowIndex) {
        if (windowIndex == playWindow.getSelectedWindowIndex()) {
            int resId = R.drawable.device_body_preview_sd_n;
            if (deviceController.getWindowController().isGatewayChannel(windowIndex)) {
                int streamType = deviceController.getWindowController().getGatewayStreamType(windowIndex);
                if (streamType != -1) {
                    switch (streamType) {
                        case 0:
                            resId = R.drawable.gateway_body_list_selfadapting_n;
                            break;
                        case 1:
                            resId = R.drawable.gateway_body_list_clear_n;
                            break;
                        default:
                            break;
                    }
                } else if (deviceController.getWindowController().isHdStream(windowIndex)) {
                    resId = R.drawable.device_body_preview_hd_n;
                }
                streamBtn.setImageResource(resId);
                streamLandBtn.setImageResource(resId);
            } else {
                boolean hd = deviceController.getWindowController().isHdStream(windowIndex);
                // For type D devices HD comes from the preview presenter's stream state, where
                // stream type 0 counts as HD.
                if (CommonHelper.isDeviceTypeD(playEngine.getDevice())) {
                    hd = presenter.getPreviewPresenter().getStreamState().getStreamType() == 0;
                }
                streamBtn.setImageResource(R.drawable.preview_stream_selector);
                streamLandBtn.setImageResource(R.drawable.preview_stream_selector);
                streamBtn.setSelected(hd);
                streamLandBtn.setSelected(hd);
            }
        }
    }

    @Override
    public void setWonderfulDayEnabled(boolean enable) {
        // Disabling removes the click listener, so a dimmed button ignores taps rather than
        // forwarding them.
        if (enable) {
            wonderfulDayBtn.setAlpha(1.0f);
            wonderfulDayBtn.setOnClickListener(presenter);
        } else {
            wonderfulDayBtn.setAlpha(0.5f);
            wonderfulDayBtn.setOnClickListener(null);
        }
    }

    @Override
    public void onDateTabChanged(String date) {
        switchPlaybackDate(date);
    }

    @Override
    public void setDateClickable(boolean clickable) {
        cloudDate.setClickEnable(clickable);
    }

    @Override
    public boolean isSoundSelected(int windowIndex) {
        return soundBtn.isSelected();
    }

    /**
     * In preview the buttons mirror the window controller's sound state for the selected window;
     * in playback the portrait button simply flips, so stopWindow, which calls this only while it
     * is selected, turns it off.
     */
    @Override
    public void refreshSoundState(int windowIndex) {
        if (presenter.getMode() == AppConstant.PLAY_MODE_PREVIEW) {
            if (windowIndex == playWindow.getSelectedWindowIndex()) {
                boolean selected = deviceController.getWindowController().isSoundOn(windowIndex);
                soundBtn.setSelected(selected);
                soundLandBtn.setSelected(selected);
            }
        } else {
            soundBtn.setSelected(!soundBtn.isSelected());
        }
    }

    @Override
    public void onPlaybackDateChanged(String date) {
        switchPlaybackDate(date);
    }

    @Override
    public void setTalkEnabled(boolean enabled) {
        ClickUtil.setEnabled(enabled, talkLandBtn);
        ClickUtil.setEnabled(enabled, talkBtn);
    }

    /**
     * Applies the window's playing, sound and stream state to the shared buttons; each helper
     * ignores windows that are not selected.
     */
    @Override
    public void refreshWindowControls(int windowIndex) {
        boolean selected = deviceController.getWindowController().isPlaying(windowIndex);
        refreshSoundState(windowIndex);
        updateWindowSelection(windowIndex, selected);
        updateStreamIcon(windowIndex);
    }

    /**
     * The day string is parsed with a midnight time before the popup opens, so an unparsable
     * string only logs and no popup is shown.
     */
    @Override
    public void showCalendarPopup(String currentDateStr) {

        Analytics.onEvent(this, "playbackCalendar");

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date currentDate = simpleDateFormat.parse(currentDateStr + " 00:00:00");
            calendarPop.showAtLocation(ClickUtil.getRootView((Activity) this), Gravity.CENTER, 0, 0);
            calendarPop.setDisplayDate(currentDate);
            calendarPop.setSelectedDate(currentDate);

            // Month records are fetched only while the timeline list is installed; otherwise the
            // popup shows whatever day map it already holds.
            if (currentFragment instanceof PlayCloudFragment) {
                Channel channelInfo = playEngine.getChannel();
                if (playEngine.getChannel() != null) {
                    // Only the cloud list queries the displayed month. The count routes the result
                    // to the popup.
                    pendingCalendarLoad++;
                    SimpleDateFormat simpleDateFormatMonth = new SimpleDateFormat("yyyy-MM");
                    presenter.getCalendarPresenter().queryMonthRecords(simpleDateFormatMonth.format(currentDate), channelInfo.getDeviceSN(), channelInfo.getNum());
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSnapshotRecordEnabled(boolean enable) {
        ClickUtil.setEnabled(enable, playBtn, soundBtn, snapshotBtn,
                recordBtn, maxBtn2);
    }

    /**
     * In landscape, visible controls are hidden, along with the list in cloud or timeline mode and
     * the bar in timeline mode; hidden controls come back and the hide is rescheduled. In portrait
     * only timeline mode reacts, by toggling the play bar, and the bar never reappears while the
     * record presenter disables it.
     */
    @Override
    public void toggleControls() {
        if (isLandscape()) {
            if (topbar.getVisibility() == View.VISIBLE) {
                topbar.setVisibility(View.GONE);
                control.setVisibility(View.GONE);
                landControl.setVisibility(View.GONE);
                if (presenter.getMode() == AppConstant.PLAY_MODE_CLOUD) {
                    playListContainer.setVisibility(View.GONE);
                }
                if (presenter.getMode() == AppConstant.PLAY_MODE_TIMELINE) {
                    playBarContainer.setVisibility(View.GONE);
                    playListContainer.setVisibility(View.GONE);
                }
            } else {
                topbar.setVisibility(View.VISIBLE);
                if (presenter.getMode() == AppConstant.PLAY_MODE_PREVIEW) {
                    landControl.setVisibility(View.VISIBLE);
                } else {
                    control.setVisibility(View.VISIBLE);
                    landControl.setVisibility(View.GONE);
                    playListContainer.setVisibility(View.VISIBLE);
                }
                if (presenter.getMode() == AppConstant.PLAY_MODE_TIMELINE && !presenter.getRecordPresenter().isPlaybarDisabled()) {
                    playBarContainer.setVisibility(View.VISIBLE);
                }
                scheduleHideControls();
            }
        } else if (presenter.getMode() == AppConstant.PLAY_MODE_TIMELINE) {
            if (playBarContainer.getVisibility() == View.VISIBLE) {
                playBarContainer.setVisibility(View.GONE);
            } else {
                if (!presenter.getRecordPresenter().isPlaybarDisabled()) {
                    playBarContainer.setVisibility(View.VISIBLE);
                }
                scheduleHideControls();
            }
        }
    }

    /**
     * Sound is turned off only when the sound button shows it on. The window's play buttons are
     * cleared, and talking is cleared whatever the index.
     */
    @Override
    public void stopWindow(int windowIndex) {
        if (isSoundSelected(windowIndex)) {
            refreshSoundState(windowIndex);
            playEngine.setSoundEnabled(false);
        }
        updateWindowSelection(windowIndex, false);
        setTalkSelected(false);
    }

    @Override
    public void setTitle(String title) {
        // Type G devices take the title from the channel manager's stored name for this SN and
        // channel; the landscape top bar always shows the engine channel's name.
        if (CommonHelper.isDeviceTypeG(playEngine.getDevice())) {
            commonTitle.setTitleText(ChannelManager.getInstance().getChannelName(playEngine.getDevice().getSN(), playEngine.getChannel().getNum()));
        } else {
            commonTitle.setTitleText(title);
        }
        topbarTitle.setText(playEngine.getChannel().getName());
    }

    @Override
    public void setPtzSelected(boolean selected) {
        // The pop is dismissed only while the button is still selected, so calling this twice does
        // not dismiss twice.
        if (ptzBtn.isSelected() && ptzPop != null) {
            ptzPop.dismiss();
        }
        ptzBtn.setSelected(selected);
        ptzLandBtn.setSelected(selected);
    }

    public void cancelHideControls() {
        uiHandler.removeCallbacks(hideControlsRunnable);
    }

    @Override
    public void showDeviceListPop(int channel) {

        boolean fullWidth = !isLandscape();
        // The device list pop fills the width only in portrait; with zero channels it is closed at
        // once and an error toast explains there is nothing else to preview.
        deviceListPop = (DeviceListPop) popWindowFactory.createPopWindow(this, fullWidth, AppConstant.PopWindowType.DeviceListPop, null);
        deviceListPop.setSelectedIndex(channel);
        deviceListPop.setPresenter(presenter.getPreviewPresenter());

        if (deviceListPop.getChannelCount() == 0) {
            deviceListPop.dismiss();
            showErrorTip(R.string.no_more_preview_channel);
        }
    }

    @Override
    public void showMessage(String msg) {
        showToast(msg);
    }

    /**
     * Runs on the UI thread, so callers on any thread can use it; the presenter's talking flag
     * changes together with both talk buttons and the banner.
     */
    @Override
    public void setTalkSelected(final boolean talking) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                presenter.setTalking(talking);
                talkBtn.setSelected(talking);
                talkLandBtn.setSelected(talking);
                setTalkInfoVisible(talking);
            }
        });
    }

    /**
     * Cancelling first keeps at most one pending hide, so each call restarts the full delay.
     */
    public void scheduleHideControls() {
        cancelHideControls();
        uiHandler.postDelayed(hideControlsRunnable, AppConstant.HIDE_CONTROLS_DELAY);
    }

    /**
     * The window split is set before the icon. Values other than 1, 9 and 16, such as 4, keep the
     * four-split icon, and the page indicator is recomputed for the new page count.
     */
    @Override
    public void setSplitMode(int splitMode) {
        int resId = R.drawable.device_body_preview_foursplit_n;
        playWindow.setSplitNumber(splitMode);
        switch (splitMode) {
            case 1:
                resId = R.drawable.device_body_preview_onesplit_n;
                break;
            case 9:
                resId = R.drawable.device_body_preview_ninesplit_n;
                break;
            case 16:
                resId = R.drawable.device_body_preview_sixteensplit_n;
                break;
            default:
                break;
        }
        splitBtn.setImageResource(resId);
        splitLandBtn.setImageResource(resId);
        updatePageIndicator();
    }

    @Override
    public void shareLink(final String nGUrl) {
        // Builds a new callback manager, share dialog and link content on a new thread each time,
        // and shows the dialog only if the library reports it can show link content.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PlayActivity.this.callbackManager = CallbackManager.Factory.create();
                PlayActivity.this.shareDialog = new ShareDialog(PlayActivity.this);
                PlayActivity.this.shareDialog.registerCallback(PlayActivity.this.callbackManager, PlayActivity.this.shareCallback);
                ShareLinkContent linkContent = (ShareLinkContent) ((ShareLinkContent.Builder) new ShareLinkContent.Builder().setContentUrl(Uri.parse(nGUrl))).build();
                if (ShareDialog.canShow(linkContent.getClass())) {
                    PlayActivity.this.shareDialog.show(linkContent);
                }
            }
        }).start();
    }

    @Override
    public void setPlaybackIconsVisible(boolean isPlaybackSelected) {
        // Shared devices (getIsShared() == 1) and a false argument hide the live buttons;
        // otherwise they appear only in preview and are left as they are in playback.
        if (playEngine.getDevice().getIsShared() == 1 || !isPlaybackSelected) {
            liveBtn.setVisibility(View.GONE);
            liveLandBtn.setVisibility(View.GONE);
        } else {
            if (presenter.getMode() == AppConstant.PLAY_MODE_PREVIEW) {
                liveBtn.setVisibility(View.VISIBLE);
                liveLandBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Queries the current month without counting it in pendingCalendarLoad, so onCalendarResult
     * uses the result to choose the playback list.
     */
    @Override
    public void showCurrentCalendar() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        String dateStr = year + "-" + month;
        if (month < 10) {
            dateStr = year + "-0" + month;
        }

        Channel channelInfo = playEngine.getChannel();
        calendarPop.setDayVideoMap(dayVideoMap);

        if (channelInfo != null) {
            presenter.getCalendarPresenter().queryMonthRecords(dateStr, channelInfo.getDeviceSN(), channelInfo.getNum());
        }
    }

    @Override
    public void showErrorTip(int resId) {
        showToast(resId);
    }

    @Override
    public void setPtzVisible(boolean visible) {
        // PTZ buttons show only for non-type-D devices, in preview, when asked; any other case
        // hides them.
        if (!CommonHelper.isDeviceTypeD(playEngine.getDevice()) && visible && presenter.getMode() == AppConstant.PLAY_MODE_PREVIEW) {
            ptzBtn.setVisibility(View.VISIBLE);
            ptzLandBtn.setVisibility(View.VISIBLE);
        } else {
            ptzBtn.setVisibility(View.GONE);
            ptzLandBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public PlayPresenter getPlaybackPresenter() {
        return presenter;
    }

    public void setDateTabVisible(boolean visible) {
        cloudDate.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void initTitleBar() {
        commonTitle.setLeftListener(presenter);
        commonTitle.setRightListener(presenter);
        commonTitle.setRightIcon(R.drawable.common_settings_selector);
    }

    @Override
    public void setBlankVisible(boolean visible) {
        int visibility = (visible ? View.VISIBLE : View.GONE);
        blankContainer.setVisibility(visibility);
    }

    public void initTouchListeners() {
        // All four touch layouts report to this activity as their touch listener.
        topbar.setOnMyTouchLister(this);
        control.setOnMyTouchLister(this);
        landControl.setOnMyTouchLister(this);
        playContainer.setOnMyTouchLister(this);
    }

    public PlayEngine getPlayManager() {
        return playEngine;
    }

    @Override
    public void onBackPressed() {
        // In landscape, back rotates the screen instead of leaving, except for type D devices,
        // which onResume holds at a fixed requested orientation.
        if (isLandscape()) {
            if (CommonHelper.isDeviceTypeD(playEngine.getDevice())) {
                super.onBackPressed();
            } else {
                this.toggleOrientation();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    @TargetApi(17)
    public void onConfigurationChanged(Configuration newconfig) {
        // Any rotation restarts the hide timer and reapplies the talk banner rule for the new
        // orientation.
        super.onConfigurationChanged(newconfig);
        scheduleHideControls();
        setTalkInfoVisible(playEngine.getTalkState().isTalking());
        if (newconfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(1024, 1024);
            // Landscape preview swaps to the overlay control bar, and for type D devices hides
            // split, PTZ and live and posts an immediate hide; landscape playback keeps the normal
            // bar and hides PTZ.
            if (presenter.getMode() == AppConstant.PLAY_MODE_PREVIEW) {
                control.setVisibility(View.GONE);
                landControl.setVisibility(View.VISIBLE);
                if (CommonHelper.isDeviceTypeD(playEngine.getDevice())) {
                    ClickUtil.setVisibility(View.GONE, splitLandBtn, ptzLandBtn, liveLandBtn);
                    uiHandler.post(hideControlsRunnable);
                }

                updateLandscapeButtons();
            } else {
                control.setVisibility(View.VISIBLE);
                landControl.setVisibility(View.GONE);

                setPtzVisible(false);
            }
            setBottomVisible(false);
            setPlaybackIconsVisible(false);

            // Landscape hides the title, mode buttons, date tab and both maximize buttons, and
            // moves an open PTZ pop to its landscape layout.
            topbar.setVisibility(View.VISIBLE);
            commonTitle.setVisibility(View.GONE);
            playbackModeBtn.setVisibility(View.GONE);
            previewModeBtn.setVisibility(View.GONE);
            cloudDate.setVisibility(View.GONE);
            maxBtn.setVisibility(View.GONE);
            maxBtn2.setVisibility(View.GONE);

            if (ptzPop != null && ptzBtn.isSelected()) {
                ptzPop.relayout(this, false);
            }

            // The play window fills the screen, the bar is pinned to the bottom in playback, and
            // the control bar overlays the bottom of the window, raised 18dp in preview and 59dp
            // in playback.
            control.setBackgroundColor(getResources().getColor(R.color.transparent));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playwindowContainer.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            playwindowContainer.setLayoutParams(layoutParams);

            if (presenter.getMode() != AppConstant.PLAY_MODE_PREVIEW) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playBarContainer.getLayoutParams();
                params.removeRule(RelativeLayout.ABOVE);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                playBarContainer.setLayoutParams(params);
            }

            RelativeLayout.LayoutParams controlParams = (RelativeLayout.LayoutParams) control.getLayoutParams();
            controlParams.removeRule(RelativeLayout.BELOW);
            if (presenter.getMode() == AppConstant.PLAY_MODE_PREVIEW) {
                controlParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.playwindow_container);
                controlParams.setMargins(0, 0, 0, ClickUtil.dp2px(this, 18.0f));
            } else {
                controlParams.setMargins(0, 0, 0, ClickUtil.dp2px(this, 59.0f));
                controlParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.playwindow_container);
            }
            control.setLayoutParams(controlParams);

            // The list sits along the bottom in cloud mode and along the right edge otherwise,
            // after its portrait anchors are removed.
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) playListContainer.getLayoutParams();
            params2.removeRule(RelativeLayout.BELOW);
            params2.removeRule(RelativeLayout.ABOVE);
            if (presenter.getMode() == AppConstant.PLAY_MODE_CLOUD) {
                params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            playListContainer.setLayoutParams(params2);

            if (presenter.getMode() == AppConstant.PLAY_MODE_TIMELINE) {
                playBarContainer.setVisibility(View.VISIBLE);
                playListContainer.setVisibility(View.GONE);
            } else {
                playListContainer.setVisibility(View.VISIBLE);
            }

            // In both playback modes this makes the list and the two title buttons visible, after
            // the timeline branch above hid the list, and hides snapshot and record; preview does
            // the reverse.
            if (presenter.getMode() == AppConstant.PLAY_MODE_CLOUD || presenter.getMode() == AppConstant.PLAY_MODE_TIMELINE) {
                ClickUtil.setVisibility(View.VISIBLE, playListContainer, rightBtn2, rightBtn);
                ClickUtil.setVisibility(View.GONE, snapshotBtn, recordBtn);
            } else {
                ClickUtil.setVisibility(View.GONE, playListContainer, rightBtn2, rightBtn);
                ClickUtil.setVisibility(View.VISIBLE, snapshotBtn, recordBtn);
            }
        } else {
            // Portrait restores the title, date tab and the normal control bar, and snapshot and
            // record return in every mode.
            getWindow().clearFlags(1024);
            ClickUtil.setVisibility(View.VISIBLE, snapshotBtn, recordBtn);

            topbar.setVisibility(View.GONE);
            control.setVisibility(View.VISIBLE);
            landControl.setVisibility(View.GONE);

            commonTitle.setVisibility(View.VISIBLE);
            cloudDate.setVisibility(View.VISIBLE);

            // Outside preview, an online device gets the preview button back unless it is a type-G
            // device whose channel is offline.
            if (presenter.getMode() != AppConstant.PLAY_MODE_PREVIEW) {
                if (CommonHelper.isDeviceOnline(playEngine.getDevice())) {
                    if (CommonHelper.isDeviceTypeG(playEngine.getDevice()) && !CommonHelper.isChannelOnline(playEngine.getDevice(), playEngine.getChannel().getNum())) {
                        previewModeBtn.setVisibility(View.GONE);
                    } else {
                        previewModeBtn.setVisibility(View.VISIBLE);
                    }
                }
            }

            // The playback mode button shows only when the last first-decision result for this
            // device and channel found video this month, and an offline device always hides it.
            if (CommonHelper.isDeviceOnline(playEngine.getDevice())) {
                String deviceSN = playEngine.getDevice().getSN();
                int num = playEngine.getChannel().getNum();
                Boolean hasCurrentMonthCloudData = dayHasVideo.get(deviceSN + num);

                if (hasCurrentMonthCloudData != null && hasCurrentMonthCloudData) {
                    setCalendarVisible(true);
                } else {
                    setCalendarVisible(false);
                }
            } else {
                playbackModeBtn.setVisibility(View.GONE);
            }

            // The PTZ relayout is posted, so it runs after this callback has applied the portrait
            // layout.
            if (ptzPop != null && ptzBtn.isSelected()) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ptzPop.relayout(PlayActivity.this, true);
                    }
                });
            }

            // The window returns to its fixed portrait height, the bar sits above the controls in
            // playback, and the controls drop back below the window with no margins.
            control.setBackgroundColor(getResources().getColor(R.color.colour_date_gray_n));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playwindowContainer.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.preview_playwindow_height);
            playwindowContainer.setLayoutParams(layoutParams);

            if (presenter.getMode() != AppConstant.PLAY_MODE_PREVIEW) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playBarContainer.getLayoutParams();
                params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ABOVE, R.id.play_control);
                playBarContainer.setLayoutParams(params);
                maxBtn2.setVisibility(View.VISIBLE);

                setPlaybackIconsVisible(false);
                setPtzVisible(false);

            } else {
                maxBtn.setVisibility(View.VISIBLE);
                updateLandscapeButtons();
            }

            RelativeLayout.LayoutParams controlParams = (RelativeLayout.LayoutParams) control.getLayoutParams();
            controlParams.addRule(RelativeLayout.BELOW, R.id.playwindow_container);
            controlParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
            controlParams.setMargins(0, 0, 0, 0);
            control.setLayoutParams(controlParams);

            // The list is anchored between the date tab and the bottom container, dropping
            // whichever landscape anchor its mode added.
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) playListContainer.getLayoutParams();
            params2.addRule(RelativeLayout.ABOVE, R.id.bottom_container);
            params2.addRule(RelativeLayout.BELOW, R.id.play_cloud_date);
            if (presenter.getMode() == AppConstant.PLAY_MODE_CLOUD) {
                params2.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                params2.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                setBottomVisible(true);
            }
            playListContainer.setLayoutParams(params2);
            playListContainer.setVisibility(View.VISIBLE);

            // The play bar is made visible here for every mode except timeline.
            if (presenter.getMode() != AppConstant.PLAY_MODE_TIMELINE) {
                playBarContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle saveState) {
        setContentView(R.layout.activity_play);
        super.onCreate(saveState);

        // initPlayWindow must come first, since initPreviewData uses the engine and presenter it
        // creates.
        initPlayWindow();
        initPreviewData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("32752", "PlayActivity onDestory");
        // Removes every pending post, including the delayed hide and queued mode changes, before
        // the presenter is released.
        uiHandler.removeCallbacksAndMessages(null);
        presenter.release();
    }

    @Override
    public void onMessageEvent(CoverChangedEvent stickyCoverEvent) {
        super.onMessageEvent(stickyCoverEvent);
        // A device login success replays the windows. An "isTalking" event while not resumed stops
        // talking on both the talk controller and the talk handler. A password change makes the
        // window controller, cast to DevicePasswordController, refresh its password.
        if ("DeviceRealLoginSuccess".equals(stickyCoverEvent.getCode())) {
            deviceController.getWindowController().replay();
        }
        if ("isTalking".equals(stickyCoverEvent.getCode()) && !resumed) {
            Log.i("32752", "play activity InVisible -> stopTalk");
            stopTalking();
            deviceController.getTalkHandler().setTalking(false);
        }
        if ("modifyDevicePasswordSuccess".equals(stickyCoverEvent.getCode())) {
            ((DevicePasswordController) deviceController.getWindowController()).refreshPassword();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("32752", "PlayActivity onPause -> stopPlay(stopTalk)");
        // Clears resumed before stopping play, so talk events arriving from here on are treated as
        // background.
        resumed = false;
        presenter.stopPlay();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("32752", "PlayActivity onResume");
        resumed = true;
        // On every resume, type D devices lose the landscape sound button and talk, and get a
        // fixed requested orientation.
        if (CommonHelper.isDeviceTypeD(playEngine.getDevice())) {
            soundLandBtn.setVisibility(View.GONE);
            setRequestedOrientation(0);
            setTalkEnabled(false);
        }
        if (firstResume) {
            firstResume = false;
        } else {
            // Later resumes restore play and reload the channel. Playback then clears window 0's
            // play buttons, while preview drops any talking left from before the pause and resumes
            // preview.
            presenter.restorePlay();
            presenter.loadChannel();

            if (presenter.getMode() != AppConstant.PLAY_MODE_PREVIEW) {
                updateWindowSelection(0, false);
            } else {
                if (playEngine.getTalkState().isTalking()) {
                    setTalkSelected(false);
                    playEngine.getTalkState().setTalking(false);
                }
                presenter.getPreviewPresenter().resumePreview();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The same page-duration event is sent on start and stop, bracketing the time the screen
        // is visible.
        Analytics.onPageDuration(this, "playActivityPageDuration");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.onPageDuration(this, "playActivityPageDuration");
    }

    @Override
    public String getCurrentDate() {
        return currentDate;
    }

    public boolean isDateChanged() {
        return dateChanged;
    }

    public Set<RunningTask> getRunningTasks() {
        return runningTasks;
    }

    public void cancelRunningTasks() {
        // Cancels with false and leaves every task in the set.
        if (runningTasks != null) {
            for (RunningTask task : runningTasks) {
                task.cancel(false);
            }
        }
    }

    @Override
    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public List<Channel> getChannels() {
        return playEngine.getChannelList();
    }

    @Override
    public PlaybackBarView getPlaybackFragment() {
        return playbackBarFragment;
    }

    @Override
    public void updatePreviewButtons() {

        // Offline devices also get play, sound, snapshot, record and the second maximize button
        // disabled; online type-G devices with an offline channel only hide the preview button.
        if (CommonHelper.isDeviceOnline(playEngine.getDevice())) {
            if (CommonHelper.isDeviceTypeG(playEngine.getDevice()) && !CommonHelper.isChannelOnline(playEngine.getDevice(), playEngine.getChannel().getNum())) {
                previewModeBtn.setVisibility(View.GONE);
            } else {
                previewModeBtn.setVisibility(View.VISIBLE);
                previewModeBtn.setAnimation(AnimHelper.fadeIn());
            }
        } else {
            setSnapshotRecordEnabled(false);
            previewModeBtn.setVisibility(View.GONE);
        }

    }

    @Override
    public void scrollToEnd() {
        // Posted so the scroll happens after the strip lays out its current children.
        if (scrolledToEnd) {
            controlScrollview.post(new Runnable() {
                @Override
                public void run() {
                    controlScrollview.fullScroll(View.FOCUS_RIGHT);
                }
            });
        }
    }

    @Override
    public boolean isLandscape() {
        int orientation = (Configuration.ORIENTATION_LANDSCAPE == getResources()
                .getConfiguration().orientation) ? 1 : 0;
        return orientation == 1;
    }

    @Override
    public void updateLandscapeButtons() {
        // Live buttons follow the stored live ability only in portrait. The stored PTZ ability is
        // checked only for platform 2 devices; other platforms pass true, and setPtzVisible still
        // hides PTZ for type D devices and outside preview.
        if (isLandscape()) {
            setPlaybackIconsVisible(false);
        } else {
            setPlaybackIconsVisible(AccountPrefs.hasLiveAbility(playEngine.getDevice().getSN(), playEngine.getChannel().getNum()));
        }
        if (playEngine.getDevice().getDevPlatform() == 2) {
            setPtzVisible(AccountPrefs.hasPtzAbility(playEngine.getDevice().getSN(), playEngine.getChannel().getNum()));
        } else {
            setPtzVisible(true);
        }

    }

}
