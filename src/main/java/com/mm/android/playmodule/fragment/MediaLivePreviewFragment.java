/*
 * Live and recorded playback of one channel share the selected window of a single video view.
 * initData resolves the channel and its device through the app services. initViews wires every
 * button to onClick, registers this fragment and its seek bar, list and time text with the
 * PlaybackManager singleton, and builds the share, sound-light and device info helpers on this
 * fragment's handler. It then starts live video. startLive and playRecordInfo both place a source
 * on the selected window and go through play. recordType tracks which list is shown, null while
 * live. onDestroyView releases the singleton and the sound-light helper.
 */
package com.mm.android.playmodule.fragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorreno.videoview.CameraInfo;
import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.source.CloudPlayerSource;
import com.lorreno.videoview.source.RecordPlayerSource;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.UniChannelInfo;
import com.mm.android.mobilecommon.entity.UniDeviceInfo;
import com.mm.android.mobilecommon.error.ErrorMessageUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.MediaPlayActivity;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.alarmrecord.fragment.BaseRecordQueryFragment;
import com.mm.android.playmodule.alarmrecord.fragment.CloudRecordFragment;
import com.mm.android.playmodule.alarmrecord.fragment.DeviceRecordFragment;
import com.mm.android.playmodule.controller.VideoController;
import com.mm.android.playmodule.handler.ImageTaskHolder;
import com.mm.android.playmodule.listener.PlayWindowListener;
import com.mm.android.playmodule.liveplaybackmix.DateSeekBar;
import com.mm.android.playmodule.liveplaybackmix.DeviceInfoPanel;
import com.mm.android.playmodule.liveplaybackmix.LiveShareController;
import com.mm.android.playmodule.liveplaybackmix.PlaybackManager;
import com.mm.android.playmodule.liveplaybackmix.SoundCameraController;
import com.mm.android.playmodule.presenter.PresenterBase;
import com.mm.android.playmodule.ui.TextCanChangedMarqueeView;
import com.mm.android.playmodule.utils.PlayUtils;

import java.io.Serializable;
import java.util.Calendar;

/**
 * The live view of one channel (argument CHANNEL_UUID) mixed with its recordings. On top the live
 * video with the share button in the title, the siren and white light of a sound-light camera and
 * the speech/weather panel of a CE_TC5S; below, a chosen day's cloud or SD-card records on the
 * seek bar and in a list (PlaybackManager). A record tapped or sought plays in the window, "Live"
 * goes back to the live video, "Favourites" opens the PTZ favourite points of a PTZ camera.
 */
public class MediaLivePreviewFragment extends MediaPlayBaseFragment implements PlayWindowListener, View.OnClickListener {
    /**
     * Request code used when opening the favourite points page.
     */
    private static final int REQUEST_FAVOURITES = 514;
    private UniChannelInfo channelInfo;
    private UniDeviceInfo deviceInfo;
    /**
     * Starts at the current date and time; the date picker changes only its year, month and day.
     */
    private final Calendar selectedDay = Calendar.getInstance();
    /**
     * Null means live video is showing. showRecords sets it, a date change reloads the list only
     * when it is set, and openRecordList picks the list kind from it.
     */
    private RecordInfo.RecordType recordType;
    private View mask;
    private View bottomBar;
    private TextView shareTip;
    private TextView dateText;
    private LiveShareController shareController;
    private SoundCameraController soundCameraController;
    private DeviceInfoPanel deviceInfoPanel;

    @Override
    protected void initData() {
        // Missing arguments or a missing uuid leave channelInfo, and so deviceInfo, null;
        // initViews then closes the activity.
        String uuid = getArguments() == null ? null : getArguments().getString("CHANNEL_UUID");
        channelInfo = uuid == null ? null : AppEnvironment.channelService().getChannelByUuid(uuid);
        deviceInfo = channelInfo == null ? null : AppEnvironment.getDeviceService().getDevice(channelInfo.getDeviceSnCode());
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.play_module_fragment_live_preview, container, false);
    }

    @Override
    protected CommonTitle findTitle(View rootView) {
        CommonTitle title = (CommonTitle) rootView.findViewById(R.id.title);
        // The right icon is the share button; onTitleClick sends RIGHT to the share controller.
        title.initView(R.drawable.play_module_common_title_back, R.drawable.play_module_live_share_selector, 0);
        if (channelInfo != null) {
            title.setTitleTextCenter(channelInfo.getName());
        }
        return title;
    }

    @Override
    protected LCVideoView findVideoView(View rootView) {
        return (LCVideoView) rootView.findViewById(R.id.video_view);
    }

    @Override
    protected VideoController createPresenter(LCVideoView videoView) {
        return new VideoController(videoView, this) {
        };
    }

    @Override
    protected void initVideoView(LCVideoView videoView) {
    }

    @Override
    protected PresenterBase createPlayerMenu() {
        return null;
    }

    @Override
    protected void initViews(View root) {
        mask = root.findViewById(R.id.mask);
        bottomBar = root.findViewById(R.id.ll_record_bar);
        shareTip = (TextView) root.findViewById(R.id.tv_live_share_tip);
        dateText = (TextView) root.findViewById(R.id.tv_choose_date);
        // Each id here has a branch in onClick, which dispatches by view id.
        int[] clickable = {R.id.tv_live, R.id.tv_cloud_records, R.id.tv_device_records, R.id.tv_record_query, R.id.tv_choose_date, R.id.tv_favourites,
                R.id.iv_sound_camera_toggle, R.id.iv_siren, R.id.iv_siren_button, R.id.iv_white_light, R.id.iv_white_light_button};
        for (int id : clickable) {
            root.findViewById(id).setOnClickListener(this);
        }
        // PlaybackManager is a process-wide singleton. This fragment hands it itself and its
        // views, and onDestroyView releases it.
        PlaybackManager manager = PlaybackManager.getInstance();
        manager.setPlayer(this);
        manager.setDateSeekBar((DateSeekBar) root.findViewById(R.id.date_seek_bar));
        RecyclerView list = (RecyclerView) root.findViewById(R.id.record_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        manager.setRecordList(list);
        manager.setTimeText((TextView) root.findViewById(R.id.tv_play_time));
        // The helpers get this fragment's handler, whose messages onHandleMessage handles (517 is
        // the share refresh).
        shareController = new LiveShareController(this, videoView, getTitleBar(), this, getHandler());
        soundCameraController = new SoundCameraController(this, videoView, getHandler());
        soundCameraController.bindViews((ImageView) root.findViewById(R.id.iv_siren), (TextView) root.findViewById(R.id.tv_siren_count),
                (ImageView) root.findViewById(R.id.iv_white_light), (ImageView) root.findViewById(R.id.iv_siren_button),
                (TextView) root.findViewById(R.id.tv_count_down), (ImageView) root.findViewById(R.id.iv_white_light_button),
                (ImageView) root.findViewById(R.id.iv_sound_camera_toggle), (ImageView) root.findViewById(R.id.iv_expand));
        deviceInfoPanel = new DeviceInfoPanel(this, videoView, (LinearLayout) root.findViewById(R.id.ll_device_info),
                (TextView) root.findViewById(R.id.tv_speech_icon), (TextView) root.findViewById(R.id.tv_temperature),
                (TextCanChangedMarqueeView) root.findViewById(R.id.tv_notice));
        // The date text is filled before the channel check, so it shows the current day from the
        // start.
        dateText.setText(manager.formatDate(selectedDay));
        // The helpers already exist at this point, so onPause and onDestroyView still find them
        // after finish.
        if (channelInfo == null || deviceInfo == null) {
            getActivity().finish();
            return;
        }
        root.findViewById(R.id.tv_favourites).setVisibility(PlayUtils.isSupportPtz(channelInfo, deviceInfo) ? View.VISIBLE : View.GONE);
        startLive();
        int win = videoView.getSelectedWinID();
        // Every sound-light state starts at false. Only a sound-light camera then gets its
        // toolbar, and any other camera hides all of those controls.
        soundCameraController.updateSoundCameraState(false);
        if (PlayUtils.isSoundLightCamera(channelInfo, deviceInfo)) {
            soundCameraController.updateToolbarState();
        } else {
            soundCameraController.hideAllControls();
        }
        // Both bind to the window startLive just filled with the live camera.
        deviceInfoPanel.bindDeviceInfo(win, deviceInfo, true);
        shareController.updateShareState(win, channelInfo, deviceInfo);
    }

    /** Plays the channel's live video in the selected window. */
    private void startLive() {
        // Clearing recordType marks live mode. The manager's record loads are cancelled before the
        // window switches source.
        recordType = null;
        PlaybackManager.getInstance().cancelLoaders();
        int win = videoView.getSelectedWinID();
        // The live camera is identified by the channel's device serial and channel index.
        CameraInfo camera = new CameraInfo();
        camera.deviceId = channelInfo.getDeviceSnCode();
        camera.channelId = channelInfo.getIndex();
        videoView.addLiveCamera(win, camera);
        play(win);
    }

    /** Tags the window's new player with the channel and device its helpers read, and plays it. */
    private void play(int win) {
        // The properties are set before play on every call, because each caller has just replaced
        // the window's source.
        videoView.putSerializableProperty(win, "channelInfo", channelInfo);
        videoView.putSerializableProperty(win, "deviceInfo", deviceInfo);
        videoView.play(win);
    }

    /** Lists the selected day's records of this kind under the seek bar. */
    private void showRecords(RecordInfo.RecordType type) {
        recordType = type;
        PlaybackManager manager = PlaybackManager.getInstance();
        // The manager receives the day, and the same day formatted as text, before it loads the
        // list.
        manager.setSelectedDay(selectedDay);
        manager.showRecords(manager.formatDate(selectedDay), channelInfo, 0, type, true);
    }

    /** Plays record in the selected window from time (ms); no record stops the window. */
    public void playRecordInfo(RecordInfo record, long time) {
        int win = videoView.getSelectedWinID();
        if (record == null) {
            videoView.stopPlayer(win);
            return;
        }
        // Offset in whole seconds from the record's start, never negative. For example, a start of
        // 36,000,000 ms and a time of 36,150,500 ms give 150; a time before the start gives 0.
        int offset = (int) Math.max(0, (time - record.getStartTime()) / 1000);
        // Only public cloud records use the cloud source; every other type is played as a device
        // record between its start and end times.
        if (record.getType() == RecordInfo.RecordType.PublicCloud) {
            // The channel index is stored as text; Integer.parseInt throws NumberFormatException
            // when it is not a number.
            CloudPlayerSource source = new CloudPlayerSource(record.getDeviceSnCode(), Integer.parseInt(record.getChannelIndex()));
            source.setRecordId(record.getId());
            source.setCloudRecordType(5);
            source.setRegion(record.getRegion());
            source.setCloudUrl(record.getCloudUrl());
            // Only encrypt mode 1 marks the source as encrypted.
            source.setEncrypted(record.getEncryptMode() == 1);
            source.seekTo(offset);
            videoView.addCloudRecordCamera(win, source);
        } else {
            RecordPlayerSource source = new RecordPlayerSource();
            source.setDeviceSn(record.getDeviceSnCode());
            source.setChannelId(Integer.parseInt(record.getChannelIndex()));
            source.setStartTime(record.getStartTime());
            source.setEndTime(record.getEndTime());
            source.seekTo(offset);
            videoView.addRecordCamera(win, source);
        }
        play(win);
    }

    /** The bar under the video shows unless the seek bar is being dragged (seeking) and show is false. */
    public void setBottomBarVisible(boolean show, boolean seeking) {
        bottomBar.setVisibility(show || !seeking ? View.VISIBLE : View.GONE);
    }

    public void showMask() {
        mask.setVisibility(View.VISIBLE);
    }

    public void hideMask() {
        mask.setVisibility(View.GONE);
    }

    @Override
    public void showLiveShareTip(int winId, String tip) {
        // winId is not used; a single tip view serves every window.
        shareTip.setText(tip);
        shareTip.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLiveShareTip(int winId) {
        shareTip.setVisibility(View.GONE);
    }

    @Override
    public void onTitleClick(int position) {
        // LEFT closes the activity and RIGHT starts sharing; other positions do nothing.
        if (position == CommonTitle.LEFT) {
            getActivity().finish();
        } else if (position == CommonTitle.RIGHT) {
            shareController.onShareClicked();
        }
    }

    @Override
    public void onPlayStateChanged(int winId) {
        // A change of play state plays that window again.
        videoView.play(winId);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_live) {
            startLive();
        } else if (id == R.id.tv_cloud_records) {
            showRecords(RecordInfo.RecordType.PublicCloud);
        } else if (id == R.id.tv_device_records) {
            showRecords(RecordInfo.RecordType.DeviceLocal);
        } else if (id == R.id.tv_record_query) {
            openRecordList();
        } else if (id == R.id.tv_choose_date) {
            // DatePicker months are 0-based like Calendar.MONTH, so the picker's values go into
            // selectedDay unchanged.
            new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    selectedDay.set(year, month, day);
                    dateText.setText(PlaybackManager.getInstance().formatDate(selectedDay));
                    // In live mode only the date text changes; a shown list is reloaded for the
                    // new day.
                    if (recordType != null) {
                        showRecords(recordType);
                    }
                }
            }, selectedDay.get(Calendar.YEAR), selectedDay.get(Calendar.MONTH), selectedDay.get(Calendar.DAY_OF_MONTH)).show();
        } else if (id == R.id.tv_favourites) {
            openFavourites();
        } else if (id == R.id.iv_sound_camera_toggle) {
            soundCameraController.toggleSoundCameraView();
        } else if (id == R.id.iv_siren || id == R.id.iv_siren_button) {
            // The button's selected state is the current state, so the opposite is requested. The
            // siren goes through a tip dialog first, and the white light is set at once.
            soundCameraController.showSirenTipDialog(!v.isSelected());
        } else if (id == R.id.iv_white_light || id == R.id.iv_white_light_button) {
            soundCameraController.setWhiteLight(!v.isSelected());
        }
    }

    /** Opens the day's list of the shown kind (device records, else cloud records) over this view; back returns here. */
    private void openRecordList() {
        // Device records only when that list is shown; live mode (null) and cloud both open the
        // cloud list.
        BaseRecordQueryFragment list = recordType == RecordInfo.RecordType.DeviceLocal ? new DeviceRecordFragment() : new CloudRecordFragment();
        Bundle args = new Bundle();
        args.putString("DEVICE_SNCODE", channelInfo.getDeviceSnCode());
        args.putString("CHANNEL_INDEX", String.valueOf(channelInfo.getIndex()));
        args.putString("CHANNEL_UUID", channelInfo.getUuid());
        args.putSerializable("calendar", selectedDay);
        args.putBoolean("issharefrom", deviceInfo.isShareFrom());
        // True for every cloud storage state other than Opened.
        args.putBoolean("cloud_storage_not_open", channelInfo.getCloudStorageState() != UniChannelInfo.CloudStorageState.Opened);
        list.setArguments(args);
        // The list is added to this fragment's own container and this fragment is hidden, not
        // removed. Popping the back stack removes the list and shows this fragment again with its
        // state intact.
        getFragmentManager().beginTransaction().hide(this).add(getId(), list, list.getClass().getSimpleName()).addToBackStack(null).commit();
    }

    /** Fetches the channel's favourite points and opens their page. */
    private void openFavourites() {
        AppEnvironment.getDeviceService().getCollectionPoints(channelInfo.getDeviceSnCode(), channelInfo.getIndex(), new ImageTaskHolder() {
            @Override
            public void handleBusiness(Message msg) {
                // The point list can arrive after the screen has closed; the result is then
                // dropped.
                if (!isActivityAlive()) {
                    return;
                }
                // what 1 is success; otherwise arg1 holds the error code shown as a toast.
                if (msg.what != 1) {
                    showToast(ErrorMessageUtils.getErrorStringId(msg.arg1));
                    return;
                }
                Intent intent = new Intent(getActivity(), MediaPlayActivity.class);
                intent.putExtra("IS_COLLECTION_POINT_SETTING", true);
                intent.putExtra("DEVICE_SNCODE", channelInfo.getDeviceSnCode());
                intent.putExtra("CHANNEL_INDEX", channelInfo.getIndex());
                // msg.obj is cast to Serializable so the point list can travel as an intent extra.
                intent.putExtra("fav_point_list", (Serializable) msg.obj);
                startActivityForResult(intent, REQUEST_FAVOURITES);
            }
        });
    }

    @Override
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            // 9527 and 2046 show and close the shared progress dialog; unknown codes are ignored.
            case 9527:
                showProgressDialog(R.layout.play_module_common_progressdialog_layout);
                break;
            case 2046:
                dismissProgressDialog();
                break;
            case 517:
                shareController.refreshShareState(msg.arg1);
                break;
            case 519:
                // 519 always shows the text for error code 3036.
                showToast(ErrorMessageUtils.getErrorStringId(3036));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNetworkDisconnected(String netName) {
        showToast(R.string.mobile_common_bec_common_network_unusual);
    }

    @Override
    protected void onNetworkConnected(String netName, String netType) {
    }

    @Override
    public void onPause() {
        // soundCameraController is null until initViews has run.
        if (soundCameraController != null) {
            soundCameraController.onPauseSoundCamera();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Pending share refreshes are removed so none reaches shareController after the views are
        // gone.
        getHandler().removeMessages(517);
        // The singleton still holds this fragment and its views; releasing it here drops them
        // before the view is destroyed.
        PlaybackManager.getInstance().release();
        if (soundCameraController != null) {
            soundCameraController.release();
        }
        // super runs last, after the helpers have been released.
        super.onDestroyView();
    }
}
