/*
 * Plays live video from one channel so the user can aim the linked camera with the rudder, then
 * saves an access-point linkage for it. initData resolves the channel and its device from the
 * arguments. onActivityCreated passes them to the PlayController menu and installs the rudder
 * listener. onResume starts playback and onPause stops it. Player callbacks control the setting
 * button and the rudder: only onPlaySuccess enables them, and pause, stop and auth failure disable
 * them. The setting button calls saveLinkage. On success it returns the LinkageInfo under
 * "linkage_info" with result -1, which LinkageCameraActivity.onActivityResult appends to its list.
 */
package com.mm.android.easy4ip.devices.setting.view.linkagevideo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lorreno.videoview.Direction;
import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PlayerBridge;
import com.lorreno.videoview.PlayerSource;
import com.lorreno.videoview.VideoViewListener;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.mobilecommon.error.ErrorMessageUtils;
import com.mm.android.mobilecommon.entity.LinkageInfo;
import com.mm.android.mobilecommon.entity.PtzReqParams;
import com.mm.android.mobilecommon.entity.UniChannelInfo;
import com.mm.android.mobilecommon.entity.UniDeviceInfo;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.handler.ImageTaskHolder;
import com.mm.android.playmodule.controller.PlayCallback;
import com.mm.android.playmodule.controller.PlayController;
import com.mm.android.playmodule.dialog.PasswordDialog;
import com.mm.android.playmodule.fragment.MediaPlayBaseFragment;
import com.mm.android.playmodule.menu.CommonPlayerMenu;
import com.mm.android.playmodule.menu.PlayerMenu;
import com.mm.android.playmodule.presenter.BasePlayPresenter;
import com.mm.android.playmodule.presenter.PlayPresenter;
import com.mm.android.playmodule.ui.Rudder;
import com.mm.android.playmodule.utils.DayNightHelper;
import com.mm.android.playmodule.utils.PlayUtils;
import com.mm.android.qcw1000.R;

public class LinkageVideoFragment extends MediaPlayBaseFragment implements View.OnClickListener, PasswordDialog.PasswordCallback, PlayCallback {
    private Button settingButton;
    /**
     * Direction the rudder is currently held in, or null when idle. Each change first sends a stop
     * command for this direction.
     */
    private Direction currentDirection;
    /**
     * Device of the playing channel, filled in by checkRecordStorage when the player resumes.
     * onConfirm uses it for encrypted playback, so it stays null until then.
     */
    private UniDeviceInfo linkedDeviceInfo;
    private LinkageInfo linkageInfo;
    protected UniDeviceInfo deviceInfo;

    private Rudder rudder;

    private UniChannelInfo channelInfo;
    private String apUuid;
    private String devSn;

    private String apName;
    private String linkDeviceName;
    private ImageTaskHolder ptzCallback;


    /**
     * The previous callback is cancelled and replaced, so only the latest PTZ request keeps a live
     * handler, and that handler ignores the result. The params are built as Move, then switched to
     * Stop when stop is true. The statistics event is logged even when channelInfo is null and no
     * command is sent.
     */
    private void sendPtzCommand(Direction direction, PtzReqParams.Duration duration, boolean stop) {
        if (ptzCallback != null) {
            ptzCallback.cancel();
            ptzCallback = null;
        }
        ptzCallback = new ImageTaskHolder() {
            @Override
            public void handleBusiness(Message msg) {
            }
        };
        AppEnvironment.getStatistics().onEvent(getActivity().getApplicationContext(), "A04_realPlay_PTZ", "A04_realPlay_PTZ");
        PtzReqParams params = new PtzReqParams(PtzReqParams.Operation.Move, DayNightHelper.toPtzDirection(direction));
        params.setDuration(duration);
        params.setOperation(stop ? PtzReqParams.Operation.Stop : PtzReqParams.Operation.Move);

        if(null != channelInfo){
            AppEnvironment.getPtzModule().controlPtz(channelInfo.getUuid(), params, ptzCallback);
        }

    }

    private void bindViews(View contentView) {
        settingButton = (Button) contentView.findViewById(R.id.setting_btn);
        // The button and rudder stay disabled until onPlaySuccess.
        settingButton.setEnabled(false);

        settingButton.setOnClickListener(this);
        rudder = (Rudder) contentView.findViewById(R.id.rudder);
        rudder.setControlEnabled(false);
    }


    private void startOrientationListener() {
        // Shows the rudder only for devices with the PTZ ability. If deviceInfo is null, the
        // visibility is left unchanged.
        if (deviceInfo != null) {
            boolean hasPtz = deviceInfo.hasAbility(UniDeviceInfo.Abilitys.PTZ);
            rudder.setVisibility(hasPtz ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void stopOrientationListener() {
        // Installs the rudder listener. Releasing the rudder (null) stops the held direction. A
        // change, for example Up to Left, sends a short stop for Up and then a long move for Left.
        // On the first press currentDirection is still null, so the stop goes out with a null
        // direction.
        rudder.setRudderListener(new Rudder.RudderListener() {
            @Override
            public void onDirectionChange(Direction direction) {
                if (direction == null && LinkageVideoFragment.this.currentDirection != null) {
                    sendPtzCommand(currentDirection, PtzReqParams.Duration.Short, true);
                    currentDirection = null;
                } else if (direction != currentDirection) {
                    sendPtzCommand(currentDirection, PtzReqParams.Duration.Short, true);
                    currentDirection = direction;
                    sendPtzCommand(currentDirection, PtzReqParams.Duration.Long, false);
                }
            }

            @Override
            public void onDirectionCommit(Direction direction) {
                // A committed direction sends one short move without changing currentDirection.
                sendPtzCommand(direction, PtzReqParams.Duration.Short, false);
            }

            @Override
            public void onTouchDown() {

            }

            @Override
            public void onTouchUp() {

            }
        });
    }

    /**
     * Decides each time the player resumes whether window 0 may play, and only for a PlayerBridge
     * source. The cases are: no device found means cannot play; an offline channel shows the
     * offline state; a forbidden source shows the cannot-play state; anything else allows play.
     * Each case writes CAN_PLAY to match.
     */
    private void checkRecordStorage() {
        if(null != channelInfo) {
            PlayerSource source = videoView.getPlayerSource(isStopRequested());
            if(null != source && source instanceof PlayerBridge){
                String backgroudImgURL = channelInfo.getBackgroudImgURL();
                try {
                    linkedDeviceInfo = (UniDeviceInfo) AppEnvironment.getDeviceManager().getDeviceInfo(channelInfo.getDeviceUuid());
                } catch (BusinessException e) {
                    // The exception is only printed, so linkedDeviceInfo keeps whatever value an
                    // earlier lookup left.
                    e.printStackTrace();
                }
                if(linkedDeviceInfo == null){
                    videoView.putBooleanProperty(isStopRequested(), "lc.player.property.CAN_PLAY", false);
                    ((PlayPresenter) presenter).resetPlayState(isStopRequested());
                }
                else{
                    ((CommonPlayerMenu) getPlayerMenu()).bindDevice((PlayerBridge) source, linkedDeviceInfo);
                    // Falls back to the default cover when the channel has no background image
                    // URL.
                    if (TextUtils.isEmpty(backgroudImgURL)) {
                        presenter.showDefaultCover(isStopRequested(), R.drawable.play_module_common_defaultcover_big);
                    } else {
                        presenter.loadCover(isStopRequested(), backgroudImgURL, null, null);
                    }
                    if (channelInfo.getState() == UniChannelInfo.ChannelState.Offline) {
                        videoView.putBooleanProperty(isStopRequested(), "lc.player.property.CAN_PLAY", false);
                        ((PlayPresenter) presenter).showOfflineState(isStopRequested());
                    } else if (PlayUtils.isPlayForbidden(channelInfo, linkedDeviceInfo, source)) {
                        videoView.putBooleanProperty(isStopRequested(), "lc.player.property.CAN_PLAY", false);
                        ((BasePlayPresenter) presenter).showCannotPlayState(isStopRequested());

                    }
                    else {
                        videoView.putBooleanProperty(isStopRequested(), "lc.player.property.CAN_PLAY", true);
                        ((PlayPresenter) presenter).resetPlayState(isStopRequested());
                    }
                }
            }
        }

    }

    private void saveLinkage(){
        // Does nothing when no linkage was passed in. That includes the case where initData could
        // not resolve the channel or device.
        if(null != linkageInfo) {
            AppEnvironment.getStatistics().onEvent(this.getActivity(), "F09_device_ap_linkage", "F09_device_ap_linkage");
            showProgressDialog(R.layout.play_module_common_progressdialog_layout);
            // The loading dialog cannot be cancelled, so the screen stays put until the response
            // arrives.
            setLoadingCancelable(false);
            AppEnvironment.getLinkageModule().addLinkage(devSn, apUuid, linkageInfo, new ImageTaskHolder() {
                @Override
                public void handleBusiness(Message msg) {
                    // Responses that arrive after the activity has gone are ignored.
                    if (isActivityAlive()) {
                        dismissProgressDialog();
                        if (msg.what == 1) {
                            // Success requires what == 1 and obj true. If obj is false, the dialog
                            // closes with no message.
                            if ((boolean) msg.obj) {
                                //成功
                                showToast(R.string.ap_linkage_success);
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("linkage_info", linkageInfo);
                                intent.putExtras(bundle);
                                // -1 is Activity.RESULT_OK, the value the calling activity checks
                                // for.
                                getActivity().setResult(-1, intent);
                                getActivity().finish();
                            }
                        } else {
                            Log.i("TAG", "Error Code:" + String.valueOf(msg.arg1));
                            // Codes 11, 12, 8003 and 3009 get their own text from
                            // ErrorMessageUtils; any other code shows the generic failure string.
                            if(msg.arg1 == 11||msg.arg1 == 12) {
                                showToastMessage(ErrorMessageUtils.getErrorMessage(msg.arg1,getActivity()));
                            }
                            else if(msg.arg1 == 8003 || msg.arg1 ==  3009) {
                                showToastMessage(ErrorMessageUtils.getErrorMessage(msg.arg1,getActivity()));
                            }
                            else{
                                showToast(R.string.ap_linkage_fail);
                            }
                        }
                    }
                }
            });
        }
    }

    // index of the only play window of this fragment
    public int isStopRequested() {
        // Every call that passes this value targets window 0, as does the literal 0 in onPause.
        return 0;
    }

    @Override
    protected void initTitleListener(CommonTitle ct) {
        ct.setTitleLeft(R.drawable.common_title_back);
        ct.setTitleTextCenter(R.string.setting_linkage_view);
        super.initTitleListener(ct);
    }

    @Override
    protected CommonTitle findTitle(View contentView) {
        return (CommonTitle) contentView.findViewById(R.id.common_title);

    }

    @Override
    protected BasePlayPresenter createPresenter(LCVideoView videoView) {
        return new PlayPresenter(videoView, this, this);
    }

    @Override
    public PlayerMenu createPlayerMenu() {
        return new CommonPlayerMenu(this, getClass().getSimpleName());
    }

    @Override
    public VideoViewListener getPlayerListener() {
        return this;
    }

    @Override
    public LCVideoView findVideoView(View contentView) {
        return (LCVideoView) contentView.findViewById(R.id.video_view);
    }

    @Override
    public void initVideoView(LCVideoView videoView) {
        ((PlayController) getPlayerMenu()).bindVideoView(videoView, this, true, true);
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        // Runs as a chain: channel from channel_uuid, then device from the channel. The remaining
        // arguments are read only when both resolve; otherwise apUuid, devSn and linkageInfo stay
        // null.
        if(bundle != null){
            if(bundle.containsKey("channel_uuid")){
                String channelUuid = bundle.getString("channel_uuid");
                try {
                    channelInfo = (UniChannelInfo) AppEnvironment.getDeviceManager().getChannelInfo(channelUuid);
                } catch (BusinessException e) {
                    e.printStackTrace();
                }
            }
            if(channelInfo != null){

                try {
                    deviceInfo = (UniDeviceInfo) AppEnvironment.getDeviceManager().getDeviceInfo(channelInfo.getDeviceUuid());
                } catch (BusinessException e) {
                    e.printStackTrace();
                }

                if(deviceInfo != null) {
                    if (bundle.containsKey("ap_uuid")) {
                        apUuid = bundle.getString("ap_uuid");
                    }
                    if (bundle.containsKey("devSN")) {
                        devSn = bundle.getString("devSN");
                    }
                    if (bundle.containsKey("linkage_info")) {
                        linkageInfo = (LinkageInfo) bundle.getSerializable("linkage_info");
                    }
                    if (bundle.containsKey("ap_name")) {
                        apName = bundle.getString("ap_name");
                    }
                    if (bundle.containsKey("link_device_name")) {
                        linkDeviceName = bundle.getString("link_device_name");
                    }
                }
            }
        }
    }



    @Override
    public void onRefreshChannel(int videoViewId) {
        // Reloads the channel by its current uuid and retries play only if the lookup succeeds.
        // channelInfo must already be set.
        UniChannelInfo info = null;
        try {
            info = (UniChannelInfo) AppEnvironment.getDeviceManager().getChannelInfo(channelInfo.getUuid());
        } catch (BusinessException e) {
            Log.i("32752","medialinkageVideoFragment->" + e.errorDescription);
        }
        if (info != null) {
            channelInfo = info;
            onRetryPlay(videoViewId);
        }
    }

    @Override
    public void onRetryPlay(int videoViewId) {
        ((PlayController) getPlayerMenu()).startPlay(videoView, true, false);
    }

    @Override
    public void onWindowDeselected(int videoViewId) {
        ((PlayController) getPlayerMenu()).refreshPlayWindow(this, videoViewId, false);
    }

    @Override
    public void onWindowSelected(int videoViewId) {
        super.onWindowSelected(videoViewId);
        ((PlayController) getPlayerMenu()).refreshPlayWindow(this, videoViewId, true);
    }

    @Override
    public void onWindowMoved(int videoViewId, float lastX, float lastY) {

    }

    @Override
    public void onConfirm(int videoViewId, String AVEncryptKey) {
        AppEnvironment.getStatistics().onEvent(this.getActivity(), "common_input_password_unlock_video", "common_input_password_unlock_video");
        ((PlayController) getPlayerMenu()).playWithEncryptKey(videoView, videoViewId, linkedDeviceInfo, channelInfo, AVEncryptKey);
    }

    @Override
    public void onTitleClick(int position) {
        presenter.onTitleAction(position);
    }

    @Override
    public void onCancel2() {
    }

    @Override
    public void onPlayError(final int videoViewId, String errorMessage, int errno) {
        dismissProgressDialog();
        DayNightHelper.showPlayErrorTip(getActivity(), videoViewId);
    }

    @Override
    public void onAuthFailed(int videoViewId, boolean cleanPlaying) {
        // Stores the auth-failure flag for the window. The controls stay disabled until the next
        // play success.
        videoView.putBooleanProperty(videoViewId, "lc.player.property.RTSP_AUTH_FAILED", cleanPlaying);
        dismissProgressDialog();
        DayNightHelper.requestStoragePermission(getActivity(), this, videoViewId, false);
        settingButton.setEnabled(false);
        rudder.setControlEnabled(false);
    }

    @Override
    protected void onHandleMessage(Message message) {

    }

    @Override
    public void initViews(View contentView) {
        bindViews(contentView);
    }

    @Override
    public void onNetworkConnected(String netType, String netName) {
        ((PlayController) getPlayerMenu()).startPlay(videoView, false, false);
    }

    @Override
    public void onNetworkDisconnected(String description) {
        if (videoView != null) {
            ((BasePlayPresenter) presenter).showErrorTip(isStopRequested(), description);
            videoView.stopPlayer(isStopRequested());
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_config_linkage_video_layout, null);
    }

    @Override
    public boolean onBackPressed() {
        // When a play tip popup is showing, back closes it instead of leaving the screen.
        if (DayNightHelper.isPopupShowing(getActivity())) {
            DayNightHelper.release(getActivity());
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void dismissPlayTips() {
        DayNightHelper.release(getActivity());
    }

    @Override
    public void onPlaySuccess(int videoViewId) {
        // Assumes the source is a PlayerBridge, because its device id and channel are saved as the
        // last played.
        PlayerSource source = videoView.getPlayerSource(videoViewId);
        videoView.putBooleanProperty(videoViewId, "lc.player.property.CAN_PLAY", true);
        AppEnvironment.getPlayRecordModule().saveLastPlay(((PlayerBridge) source).getDeviceId(), ((PlayerBridge) source).getChannel());
        DayNightHelper.release(getActivity());
        settingButton.setEnabled(true);
        rudder.setControlEnabled(true);
        // PTZ is switched on only when it is not already open.
        if (!videoView.isPTZOpened(videoViewId)) {
            videoView.setPtzEnabled(videoViewId, true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The menu must be initialised and given the channel and device before onResume starts
        // playback. The rudder listener is installed before its visibility is set.
        super.onActivityCreated(savedInstanceState);
        ((PlayController) getPlayerMenu()).init();
        ((PlayController) getPlayerMenu()).setPlayInfo(channelInfo, deviceInfo, videoView);
        stopOrientationListener();
        startOrientationListener();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.setting_btn){
            saveLinkage();
        }
    }

    @Override
    public void onDestroy() {
        DayNightHelper.release(getActivity());
        super.onDestroy();
    }


    @Override
    public void onPause() {
        // Stops window 0 on every pause; onResume starts it again.
        videoView.stopPlayer(0);
        super.onPause();
    }

    @Override
    public void onPlayerPaused(int videoViewId) {
        settingButton.setEnabled(false);
        rudder.setControlEnabled(false);
    }

    @Override
    public void onPlayerResumed(int videoViewId) {
        // Playability is checked again on every resume, since the channel state or device may have
        // changed.
        checkRecordStorage();
    }

    @Override
    public void onPlayerStopped(int videoViewId) {
        settingButton.setEnabled(false);
        rudder.setControlEnabled(false);
    }

    @Override
    public void onResume() {
        ((PlayController) getPlayerMenu()).startPlay(videoView, false, false);
        super.onResume();
    }

}
