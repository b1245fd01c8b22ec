/*
 * Drives the siren and white-light controls of a sound-and-light camera shown in a video view, and
 * keeps the top status icons and the bottom panel buttons in step with the device. Requests go out
 * through the siren and device-config services, with ImageTaskHolder callbacks. A status query
 * compares its reply with what is shown and redraws only on a mismatch. A siren countdown is held
 * in sirenCountTime and advances through tick messages posted to countDownHandler, until an end
 * message resets the views. bindViews must run before the methods that touch views, and release
 * cancels the handlers and drops the view and fragment references.
 */
package com.mm.android.playmodule.liveplaybackmix;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreno.videoview.LCVideoView;
import com.mm.android.mobilecommon.dialog.CommonDialog;
import com.mm.android.mobilecommon.entity.SoundCameraStatusInfo;
import com.mm.android.mobilecommon.entity.UniChannelInfo;
import com.mm.android.mobilecommon.entity.UniDeviceInfo;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.utils.TimeUtils;
import com.mm.android.playmodule.PlayModuleResources;
import com.mm.android.playmodule.fragment.MediaLivePreviewFragment;
import com.mm.android.playmodule.handler.ActivityHandler;
import com.mm.android.playmodule.handler.ImageTaskHolder;
import com.mm.android.playmodule.utils.DayNightHelper;
import com.mm.android.playmodule.utils.PlayUtils;
import com.mm.android.environment.AppEnvironment;

import java.util.HashMap;

/**
 * 声音照明摄像机的报警/照明控制类
 */

public class SoundCameraController {

    /**
     * Supplies the Activity for the countdown handler, toasts, dialogs and orientation checks; the
     * constructor dereferences it at once, so it must not be null.
     */
    private MediaLivePreviewFragment playerFragment;
    /**
     * Each request is tied to this view's selected window: the window id is captured when a
     * request starts and compared when the answer arrives.
     */
    private LCVideoView videoView;
    /**
     * Receives only the loading start and end messages; may be null, in which case those messages
     * are skipped.
     */
    private Handler parentHandler;

    /**
     * The msg.what value the request holders treat as a successful reply; the siren and light
     * holders show a failure toast for any other value, while the status holder ignores it.
     */
    private static final int QUERY_WHAT = 1;
    /**
     * The same key is used to send the light setting and to read the device's answer back.
     */
    private static final String WHITE_LIGHT_KEY = "whiteLight";
    /**
     * Push event names matched in handleSoundCameraPushEvent; any other event string falls through
     * and is ignored.
     */
    private static final String SIREN_ON = "sirenOn";
    private static final String SIREN_OFF = "sirenOff";
    private static final String WHITE_LIGHT_ON = "whiteLightOn";
    private static final String WHITE_LIGHT_OFF = "whiteLightOff";

    //轮询查询报警状态的handler，用于取消定时任务
     private ImageTaskHolder querySirenHandler;
    //开关声音报警的handler
    private ImageTaskHolder startSirenHandler;
    /**
     * Holds the callback of the latest light request; it is cancelled and replaced on each new
     * request, so only the newest answer updates the views.
     */
    private ImageTaskHolder whiteLightHandler;

    private ImageView sirenIcon; // 播放窗口上半部分的报警图标
    private TextView sirenCountText; // 播放窗口上半部分的倒计时图标
    private ImageView whiteLightIcon; // 播放窗口上半部分的照明图标
    private ImageView sirenButton; // 播放窗口底下的报警按钮
    private TextView countDownText; // 播放窗口底下的倒计时按钮
    private ImageView whiteLightButton; // 播放窗口底下的照明按钮
    private ImageView toggleButton; // 展开/缩回按钮
    private ImageView expandIcon; // 为展开按钮后面的空白图标

    /**
     * Seconds left on the siren countdown: 0 before any countdown, -1 after one ends, and positive
     * only while ticking, which onPauseSoundCamera relies on.
     */
    private int sirenCountTime = 0;
    /**
     * Handles the countdown tick and end messages on the Activity's thread; it is null after
     * release.
     */
    private Handler countDownHandler;

    /**
     * 辅助控制类的构造方法
     * @param playerFragment 播放窗口的Fragment
     * @param videoView 播放窗口的控件
     * @param parentHandler 用于发送加载开始/结束消息
     */
    public SoundCameraController(MediaLivePreviewFragment playerFragment, LCVideoView videoView, Handler parentHandler) {
        // playerFragment is assigned before initCountDownHandler runs, because building the
        // handler reads the fragment's Activity.
        this.playerFragment = playerFragment;
        this.videoView = videoView;
        this.parentHandler = parentHandler;
        initCountDownHandler();
    }

    /**
     * Applies a status reply to the views; the query holder calls it only after finding that the
     * reply differs from what is shown. Returns early until bindViews has supplied the views it
     * checks.
     */
    private void handlePollingQueryResult(SoundCameraStatusInfo value) {
        if (toggleButton == null || sirenIcon == null || sirenButton == null || whiteLightIcon == null || whiteLightButton == null) {
            return;
        }

        // Light state is written to the top icon and the bottom button together, so the two never
        // disagree.
        if (whiteLightIcon.isSelected() != value.isWhiteLightOn()) {
            whiteLightIcon.setSelected(value.isWhiteLightOn());
            whiteLightButton.setSelected(value.isWhiteLightOn());
        }

        // Half the time since the client timestamp carried in the reply, in whole seconds, is
        // taken as the one-way delay. A gap of 4000 ms gives 4000 / 1000 / 2 = 1, so a server
        // countdown of 60 becomes 59.
        int consumeTime = (int) (System.currentTimeMillis() - value.getClientLocalTime()) / 1000 / 2;
        LogUtils.log("32752", "System.currentTimeMillis -> " + System.currentTimeMillis() + " || client time from server to mS -> " + value.getClientLocalTime() + " || consume time -> " + consumeTime);

        sirenCountTime = value.getCountDownTime() - consumeTime;
        LogUtils.log("32752", "handlePollingQueryResult mSirenCountTime -> " + sirenCountTime);
        // Only an exact -1 from the server switches an active siren off here, and it clears the
        // top and bottom indicators together.
        if (sirenIcon.isSelected() && value.getCountDownTime() == -1) {
            sirenIcon.setSelected(false);
            sirenCountText.setVisibility(View.GONE);
            sirenButton.setSelected(false);
            countDownText.setVisibility(View.GONE);
        }

        // A siren that is not shown but still has time left is switched on in both places and
        // starts the tick chain; if it is already shown, only sirenCountTime is corrected and the
        // running ticks continue from the new value.
        if (!sirenIcon.isSelected() && sirenCountTime > 0) {
            sirenIcon.setSelected(true);
            sirenCountText.setText(sirenCountTime + "");
            sirenCountText.setVisibility(View.VISIBLE);
            sirenButton.setSelected(true);
            countDownText.setText(sirenCountTime + "");
            countDownText.setVisibility(View.VISIBLE);
            LogUtils.log("32752", "handlePollingQueryResult send MediaPlayCommonUtils.SIREN_COUNT_DOWN");
            DayNightHelper.sendMessage(countDownHandler, 12289); // 报警倒计时
        }
    }

    /**
     * Splits on a literal dollar sign, which the regex escapes, and returns the first part only
     * when there are exactly three parts, otherwise an empty string. "a$b$c" gives "a"; for "a$b$"
     * String.split drops the trailing empty part, which leaves two parts and so "".
     */
    private static String getDeviceIdFromUuid(String uuid) {
        String deviceId;

        String [] arr = uuid.split("\\$");
        if (arr.length != 3) {
            deviceId = "";
        } else {
            deviceId = arr[0];
        }

        return deviceId ;
    }

    // 根据服务器返回的剩余时间启动报警倒计时
    private void setSirenCountTime(int sirenCountTime) {
        // The value is stored even when zero or negative, but ticks start only for a positive
        // value, so a reply whose delay has used up the whole countdown starts nothing.
        this.sirenCountTime = sirenCountTime;
        if (this.sirenCountTime > 0) {
            updateSirenCountDownView();
            LogUtils.log("32752", "updateSirenCountDownTime send MediaPlayCommonUtils.SIREN_COUNT_DOWN");
            DayNightHelper.sendMessage(countDownHandler, 12289); // 报警倒计时
        }
    }

    /**
     * Removes the queued status task and every pending countdown message, so it also stops a
     * running countdown; only with destroy is the query holder cancelled and dropped, otherwise it
     * is kept for reuse.
     */
    private void cancelPolling(boolean destroy) {
        if (querySirenHandler != null) {
            querySirenHandler.removeCallbacks(querySirenTask);
            if (destroy) {
                querySirenHandler.cancel();
                querySirenHandler = null;
            }
        }
        if (countDownHandler != null) {
            countDownHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Built on the fragment's Activity, so the fragment must already have one when the constructor
     * runs.
     */
    private void initCountDownHandler() {
        countDownHandler = new ActivityHandler(playerFragment.getActivity()) {
            @Override
            public void handleActivityMessage(Message msg) {
                switch (msg.what) {
                    case 12289: // 报警倒计时
                        LogUtils.log("32752", "mCountDownHandler invoke SIREN_COUNT_DOWN");
                        onSirenCountDown();
                        break;
                    case 12290: // 报警倒计时结束
                        LogUtils.log("32752", "mCountDownHandler invoke onSirenCountDownEnd");
                        onSirenCountDownEnd();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Each tick decrements by one, then either redraws and posts the next tick or posts the end
     * message. Starting from 2, the first tick leaves 1 and redraws, and the next leaves 0 and
     * posts the end.
     */
    private void onSirenCountDown() {
        sirenCountTime--;
        LogUtils.log("32752", "countTime->" + sirenCountTime);
        if (sirenCountTime <= 0) {
            LogUtils.log("32752", "onSirenCountDown send SIREN_COUNT_DOWN_END");
            DayNightHelper.sendMessage(countDownHandler, 12290);// 到时间了，就隐藏 倒计时
        } else {
            updateSirenCountDownView();

            LogUtils.log("32752", "onSirenCountDown -> MediaPlayCommonUtils.SIREN_COUNT_DOWN");
            DayNightHelper.sendMessage(countDownHandler, 12289); // 报警倒计时
        }
    }

    /**
     * True only while the fragment exists, has an Activity and is attached; reply handlers use it
     * to drop answers that arrive after the screen is gone.
     */
    private boolean isPlayerFragmentReady() {
        return playerFragment != null && playerFragment.getActivity() != null && playerFragment.isAdded() ? true : false;
    }

    /**
     * Reads the channel stored on the selected window as a serializable property; returns null
     * once the view reference has been cleared.
     */
    private UniChannelInfo getSelectedChannelInfo() {
        if (videoView == null) {
            return null;
        }
        return (UniChannelInfo) videoView.getSerializableProperty(videoView.getSelectedWinID(), "channelInfo");
    }

    /**
     * Same lookup for device info, used for the camera-type check and for the serial code of the
     * light request.
     */
    private UniDeviceInfo getSelectedDeviceInfo() {
        if (videoView == null) {
            return null;
        }
        return (UniDeviceInfo) videoView.getSerializableProperty(videoView.getSelectedWinID(), "deviceInfo");
    }

    // 结束报警倒计时并重置报警控件
    private void onSirenCountDownEnd() {
        // -1 marks that no countdown is running. The views are dereferenced without checks, so
        // bindViews must have run. cancelPolling also clears any pending tick, which is what
        // actually stops the countdown.
        sirenCountTime = -1;
        sirenIcon.setSelected(false);
        sirenButton.setSelected(false);
        LogUtils.log("32752", "onSirenCountDownEnd -> mCountDownSirenTv Gone");
        sirenCountText.setVisibility(View.GONE);
        countDownText.setVisibility(View.GONE);
        cancelPolling(false);// 只需取消定时查询
    }

    // 设置底部控制面板的显示
    private void showSoundCameraControls() {
        // The bottom buttons copy the state of the top icons, which keep the current siren and
        // light status while the panel is collapsed.
        sirenButton.setVisibility(View.VISIBLE);
        whiteLightButton.setVisibility(View.VISIBLE);

        boolean sirenOn = sirenIcon.isSelected();
        sirenButton.setSelected(sirenOn);
        countDownText.setVisibility(sirenOn ? View.VISIBLE : View.GONE);
        countDownText.setText(sirenOn ? (sirenCountTime + "") : "");

        whiteLightButton.setSelected(whiteLightIcon.isSelected());
        expandIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the bottom panel without changing any selected state, so expanding it again restores
     * the same status.
     */
    private void hideSoundCameraControls() {
        whiteLightButton.setVisibility(View.GONE);
        sirenButton.setVisibility(View.GONE);
        countDownText.setVisibility(View.GONE);
        expandIcon.setVisibility(View.GONE);
    }

    private void updateSirenCountDownView() {
        // 横屏时更新下方的倒计时，竖屏时更新上方的倒计时
        if (videoView != null) {
            // In landscape the bottom button is always marked on, but its countdown text shows
            // only while the panel is expanded and the controller state is not 1; in portrait the
            // top indicator is updated instead.
            int mediaControlState = videoView.getIntProperty(videoView.getSelectedWinID(), "MEDIA_CONTROLLER_STATE");
            boolean isLand = playerFragment.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            if (isLand) {
                sirenButton.setSelected(true);
                countDownText.setText(sirenCountTime + "");
                countDownText.setVisibility(toggleButton.isSelected() && mediaControlState != 1 ? View.VISIBLE : View.GONE);
            } else {
                sirenIcon.setSelected(true);
                sirenCountText.setText(sirenCountTime + "");
                sirenCountText.setVisibility(View.VISIBLE);
            }
        }
    }

    // 查询报警状态，结果与当前显示不一致时刷新控件
    private void startPollingQuerySiren() {
        // Clears any queued status task and pending countdown messages before a new holder is
        // built.
        cancelPolling(false);

        // Captured so that a reply arriving after the user switches windows is ignored.
        final int selectedWinId = videoView.getSelectedWinID();

        querySirenHandler = new ImageTaskHolder() {
            @Override
            public void handleBusiness(Message msg) {
                if (selectedWinId != videoView.getSelectedWinID() || getSelectedChannelInfo() == null) {
                    return;
                }
                String deviceId = getDeviceIdFromUuid(getSelectedChannelInfo().getUuid());
                if (isPlayerFragmentReady() && msg.what == QUERY_WHAT) {
                    SoundCameraStatusInfo info = (SoundCameraStatusInfo)msg.obj;
                    // The reply must belong to the device of the current channel, whose id is
                    // derived from the channel uuid.
                    if (!info.getDeviceId().equals(deviceId)) {
                        LogUtils.log("32752", "querySiren deviceId different");
                        return;
                    }
                    LogUtils.log("32752", "querySiren WinId->: " + selectedWinId + " deviceId -> " + deviceId + info.toString());

                    boolean sirenChanged = false;

                    // The siren state is out of step when the icon shows on but the countdown is
                    // -1 or less, or when it shows off but time is left.
                    if (sirenIcon.isSelected() && info.getCountDownTime() <= -1 || !sirenIcon.isSelected() && info.getCountDownTime() > 0) {
                        sirenChanged = true;
                    }

                    boolean lightChanged = false;

                    if (whiteLightIcon.isSelected() != (info.isWhiteLightOn())) {
                        lightChanged = true;
                    }

                    if (sirenChanged || lightChanged) {
                        // 查询的结果和当前状态不一致，则刷新一遍控件
                        handlePollingQueryResult(info);
                    }
                }
            }
        };
        // Posts the query task once on the new holder; the task sends the request with this holder
        // as its callback.
        querySirenHandler.post(querySirenTask);
    }

    /**
     * Reads the query holder from the field when it runs, so the reply goes to whichever holder is
     * current at that moment; any exception while building or sending the request is printed and
     * dropped.
     */
    Runnable querySirenTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (getSelectedChannelInfo() != null) {
                    LogUtils.log("32752", "send query siren request -> WinId: " + videoView.getSelectedWinID()
                            + " deviceId -> " + getDeviceIdFromUuid(getSelectedChannelInfo().getUuid()));
                    // Sends the channel uuid and the current time, formatted with the six-field
                    // pattern.
                    AppEnvironment.getSirenService().querySirenStatus(getSelectedChannelInfo().getUuid(), TimeUtils.formatCurrentTime("%04d%02d%02dT%02d%02d%02d"), querySirenHandler);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Paired with sendLoadingEnd around the siren and light requests; skipped when no parent
     * handler was given.
     */
    private void sendLoadingStart() {
        if (parentHandler != null) {
            parentHandler.sendEmptyMessage(9527); // 开始加载
        }
    }

    private void sendLoadingEnd() {
        if (parentHandler != null) {
            parentHandler.sendEmptyMessage(2046); // 结束加载
        }
    }

    /**
     * Drops the fragment, the video view and every bound view; after this, methods that use views
     * without null checks must not be called. The null checks before each assignment do not change
     * the result.
     */
    private void clearViews() {
        if (playerFragment != null) {
            playerFragment = null;
        }
        if (videoView != null) {
            videoView = null;
        }
        if (sirenIcon != null) {
            sirenIcon = null;
        }
        if (sirenCountText != null) {
            sirenCountText = null;
        }
        if (whiteLightIcon != null) {
            whiteLightIcon = null;
        }
        if(sirenButton != null) {
            sirenButton = null;
        }
        if(countDownText != null) {
            countDownText = null;
        }
        if (whiteLightButton != null) {
            whiteLightButton = null;
        }
        if (toggleButton != null) {
            toggleButton = null;
        }
        if (expandIcon != null) {
            expandIcon = null;
        }
    }

    /**
     * 更新底部控制面板的显示状态
     */
    public void updateToolbarState() {
        // toggleButton's selected state is the expanded flag, shared with toggleSoundCameraView
        // and updateSirenCountDownView. When expanded the panel is shown, with the countdown text
        // only while the siren button is on.
        toggleButton.setVisibility(View.VISIBLE);
        if (toggleButton.isSelected()) {
            expandIcon.setVisibility(View.VISIBLE);
            whiteLightButton.setVisibility(View.VISIBLE);
            sirenButton.setVisibility(View.VISIBLE);
            countDownText.setVisibility(sirenButton.isSelected() ? View.VISIBLE : View.GONE);
        } else {
            expandIcon.setVisibility(View.GONE);
            whiteLightButton.setVisibility(View.GONE);
            sirenButton.setVisibility(View.GONE);
            countDownText.setVisibility(View.GONE);
        }
    }

    protected void showToast(int tipId) {
        // Shown only while the Activity exists and is not finishing, so late replies do not show a
        // toast on a closing screen.
        if (playerFragment != null && playerFragment.getActivity() != null && !playerFragment.getActivity().isFinishing()) {
            Toast.makeText(playerFragment.getActivity(), playerFragment.getActivity().getString(tipId), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 控件绑定
     * @param sirenIcon 播放窗口上半部分的报警图标
     * @param sirenCountText 播放窗口上半部分的倒计时图标
     * @param whiteLightIcon 播放窗口上半部分的照明图标
     * @param sirenButton 播放窗口底下的报警按钮
     * @param countDownText 播放窗口底下的倒计时按钮
     * @param whiteLightButton 播放窗口底下的照明按钮
     * @param toggleButton 展开/缩回按钮
     * @param expandIcon 为展开按钮后面的空白图标
     */
    public void bindViews(ImageView sirenIcon,
                          TextView sirenCountText,
                          ImageView whiteLightIcon,
                          ImageView sirenButton,
                          TextView countDownText,
                          ImageView whiteLightButton,
                          ImageView toggleButton,
                          ImageView expandIcon) {
        // Only stores references; no state is read from these views until the other methods run.
        this.sirenIcon = sirenIcon;
        this.sirenCountText = sirenCountText;
        this.whiteLightIcon = whiteLightIcon;
        this.sirenButton = sirenButton;
        this.countDownText = countDownText;
        this.whiteLightButton = whiteLightButton;
        this.toggleButton = toggleButton;
        this.expandIcon = expandIcon;
    }

    public void handleSoundCameraPushEvent(String event, String deviceSn) {
        // Ignores events until the views are bound and a channel is selected, and ignores events
        // whose serial differs from the id derived from the channel uuid.
        if (toggleButton == null || sirenIcon == null || sirenButton == null || whiteLightIcon == null || whiteLightButton == null || getSelectedChannelInfo() == null) {
            return;
        }

        String currentDeviceId = getDeviceIdFromUuid(getSelectedChannelInfo().getUuid());
        LogUtils.log("32752", "handle current sound camera push event : deviceSn == deviceId -> " + currentDeviceId.equals(deviceSn));
        if (currentDeviceId.equals(deviceSn)) {
            switch (event) {
                case SIREN_ON:
                    // A siren-on push acts only when neither indicator already shows it on;
                    // updateSoundCameraState(true) keeps the current state and queries the device
                    // for the countdown.
                    if (!sirenIcon.isSelected() && !sirenButton.isSelected()) {
                        updateSoundCameraState(true);
                    }
                    break;
                case SIREN_OFF:
                    LogUtils.log("32752", "handleSoundCameraPushEvent recv stop and send SIREN_COUNT_DOWN_END");
                    // Posted to the countdown handler rather than called directly, so the reset
                    // runs on the same handler as the ticks.
                    DayNightHelper.sendMessage(countDownHandler, 12290); // 报警倒计时结束
                    break;
                case WHITE_LIGHT_ON:
                    // Light pushes set both indicators directly, without a query.
                    whiteLightIcon.setSelected(true);
                    whiteLightButton.setSelected(true);
                    break;
                case WHITE_LIGHT_OFF:
                    whiteLightIcon.setSelected(false);
                    whiteLightButton.setSelected(false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 只有当设备支持语音报警/照明的时候才显示
     * @param bySerialNumber 是否由推送触发
     */
    public void updateSoundCameraState(boolean bySerialNumber) {
        // Visibility follows the camera's capability and the enabled state follows whether the
        // channel is online; a missing channel counts as offline.
        boolean isSoundLightCamera = PlayUtils.isSoundLightCamera(getSelectedChannelInfo(), getSelectedDeviceInfo());
        boolean isOnline = getSelectedChannelInfo() != null && getSelectedChannelInfo().getState() != UniChannelInfo.ChannelState.Offline;
        if (sirenIcon != null && whiteLightIcon != null) {
            sirenIcon.setVisibility(isSoundLightCamera ? View.VISIBLE : View.GONE);
            whiteLightIcon.setVisibility(isSoundLightCamera ? View.VISIBLE : View.GONE);
            sirenIcon.setEnabled(isOnline);
            whiteLightIcon.setEnabled(isOnline);
        }

        // 不是推送触发时，先重置报警和照明状态
        if (!bySerialNumber) {
            LogUtils.log("32752", "gotoPollingQuerySirenTask not from push invoke onSirenCountDownEnd");
            // Resets the siren and light views unconditionally; whiteLightIcon is dereferenced
            // here without the null check above, so the views must already be bound.
            onSirenCountDownEnd();
            whiteLightIcon.setSelected(false);
            whiteLightButton.setSelected(false);
        }
        // A status query runs only for an online camera of this type; its reply restores the siren
        // and light if the device reports them on.
        if (isSoundLightCamera && isOnline) {
            LogUtils.log("32752", "isSoundLightCamera && isOnline -> pollingQuerySirenTask : isFromPush->" + bySerialNumber);
            startPollingQuerySiren();
        }
    }

    /**
     * 设备不支持语音照明将相关控件隐藏
     */
    public void hideSoundCameraView() {
        // Ends any countdown first, which also clears pending ticks and queued queries, then hides
        // the indicators; expandIcon stays visible while the toggle is hidden.
        onSirenCountDownEnd();
        LogUtils.log("32752", "hideSoundCameraView -> onSirenCountDownEnd");
        sirenIcon.setVisibility(View.GONE);
        whiteLightIcon.setVisibility(View.GONE);
        sirenButton.setVisibility(View.GONE);
        countDownText.setVisibility(View.GONE);
        whiteLightButton.setVisibility(View.GONE);
        expandIcon.setVisibility(View.VISIBLE);
        toggleButton.setVisibility(View.GONE);
    }

    // 开关报警前有一个确认框的dialog
    public void showSirenTipDialog(final boolean sirenOn) {
        // The dialog appears only while the fragment is ready. Confirm sends the request and then
        // dismisses; cancel or a touch outside closes it without sending.
        if (isPlayerFragmentReady()) {
            CommonDialog.CommonDialogBuilder customDialog = new CommonDialog.CommonDialogBuilder(playerFragment.getActivity());
            customDialog.setTitle(PlayModuleResources.string.play_module_common_title)
                    .setMessage(sirenOn ? PlayModuleResources.string.play_module_start_siren_tips : PlayModuleResources.string.play_module_stop_siren_tips)
                    .setNegativeButton(PlayModuleResources.string.mobile_common_cancel, null)
                    .setPositiveButton(PlayModuleResources.string.mobile_common_confirm, new CommonDialog.DialogButtonListener() {
                        @Override
                        public void onClick(CommonDialog dialog, int which, boolean isChecked) {
                            startOrStopSiren(sirenOn);
                            dialog.dismiss();
                        }
                    });

            CommonDialog dialog = customDialog.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show(playerFragment.getActivity().getSupportFragmentManager(), "SirenTipDialog");
        }
    }

    // 切换底部控制面板的展开/收起
    public void toggleSoundCameraView() {
        // Flips the expanded flag and applies it; while collapsed, the siren and light state stays
        // on the top icons.
        if (toggleButton.isSelected()) {
            toggleButton.setSelected(false);
            hideSoundCameraControls();
        } else {
            toggleButton.setSelected(true);
            showSoundCameraControls();
        }
    }

    public void startOrStopSiren(final boolean sirenOn) {
        // The loading indicator starts first; the reply handler ends it on every answer, stale
        // ones included.
        sendLoadingStart();

        // Captured so that replies arriving after a window switch are dropped.
        final int selectedWinId = videoView.getSelectedWinID();

        // Cancelling the previous holder leaves only the newest request's callback live.
        if (startSirenHandler != null) {
            startSirenHandler.cancel();
            startSirenHandler = null;
        }
        // A status answer still on its way was asked before this request and would undo its result.
        if (querySirenHandler != null) {
            querySirenHandler.cancel();
        }

        startSirenHandler = new ImageTaskHolder() {
            @Override
            public void handleBusiness(Message msg) {
                // Loading ends before the staleness check, so the indicator never stays on for a
                // dropped reply.
                sendLoadingEnd();

                if (!isPlayerFragmentReady() || videoView.getSelectedWinID() != selectedWinId) {
                    return;
                }

                if (msg.what == QUERY_WHAT) {
                    if (sirenOn) {
                        SoundCameraStatusInfo info = (SoundCameraStatusInfo) msg.obj;
                        if (info != null) {
                            LogUtils.log("32752", "startSiren WinId->: " + selectedWinId + " || info from Server -> " + info.toString());
                            // Same one-way delay estimate as for the status reply: a 2000 ms gap
                            // gives 1 second, so a countdown of 30 starts at 29.
                            int consumeTime = (int) (System.currentTimeMillis() - info.getClientLocalTime()) / 1000 / 2;
                            LogUtils.log("32752", "System.currentTimeMillis -> " + System.currentTimeMillis() + "  client time from server to mS -> " + info.getClientLocalTime() + " || consume time -> " + consumeTime);
                            setSirenCountTime(info.getCountDownTime() - consumeTime);
                        }
                    } else {
                        // Stopping posts the end message instead of touching the views directly,
                        // so it reuses the normal reset path.
                        LogUtils.log("32752", "mSirenHandler send SIREN_COUNT_DOWN_END");
                        DayNightHelper.sendMessage(countDownHandler, 12290); // 报警倒计时结束
                    }
                } else {
                    // This error code gets its own message; every other failure names the
                    // operation that failed.
                    if (msg.arg1 == 23030) {
                        showToast(PlayModuleResources.string.mobile_common_media_play_is_talking);
                    } else {
                        showToast(sirenOn ? PlayModuleResources.string.play_module_open_failed : PlayModuleResources.string.play_module_close_failed);
                    }
                }
            }
        };

        // Nothing is sent when no channel is selected; a start sends the uuid with the current
        // time string, and a stop sends only the uuid.
        if (getSelectedChannelInfo() != null) {
            if (sirenOn) {
                LogUtils.log("32752", "post StartSiren");
                AppEnvironment.getSirenService().startSiren(getSelectedChannelInfo().getUuid(), TimeUtils.formatCurrentTime("%04d%02d%02dT%02d%02d%02d"), startSirenHandler);
            } else {
                LogUtils.log("32752", "post StopSiren");
                AppEnvironment.getSirenService().stopSiren(getSelectedChannelInfo().getUuid(), startSirenHandler);
            }
        }
    }

    /**
     * Hides the toggle and the whole bottom panel, and leaves the top icons and all selection
     * state untouched.
     */
    public void hideAllControls() {
        toggleButton.setVisibility(View.GONE);
        expandIcon.setVisibility(View.GONE);
        whiteLightButton.setVisibility(View.GONE);
        sirenButton.setVisibility(View.GONE);
        countDownText.setVisibility(View.GONE);
    }

    // 开关照明
    public void setWhiteLight(final boolean whiteLightOn) {
        // Follows the same sequence as startOrStopSiren: start loading, capture the window, then
        // cancel the previous light holder and the query holder.
        sendLoadingStart();
        final int selectedWinId =  videoView.getSelectedWinID();

        if (whiteLightHandler != null) {
            whiteLightHandler.cancel();
            whiteLightHandler = null;
        }
        // A status answer still on its way was asked before this request and would undo its result.
        if (querySirenHandler != null) {
            querySirenHandler.cancel();
        }

        whiteLightHandler = new ImageTaskHolder(){
            @Override
            public void handleBusiness(Message msg) {
                sendLoadingEnd();

                if (!isPlayerFragmentReady() || videoView.getSelectedWinID() != selectedWinId) {
                    return;
                }

                // The views follow the value the device reports under the light key, not the value
                // requested; a reply without that key leaves them as they are.
                if (msg.what == QUERY_WHAT) {
                    HashMap resultMap = (HashMap) msg.obj;
                    if (resultMap.containsKey(WHITE_LIGHT_KEY)) {
                        boolean newWhiteLightOn = (Boolean) resultMap.get(WHITE_LIGHT_KEY);
                        whiteLightIcon.setSelected(newWhiteLightOn);
                        whiteLightButton.setSelected(newWhiteLightOn);
                    }
                } else {
                    showToast(whiteLightOn ? PlayModuleResources.string.play_module_open_failed : PlayModuleResources.string.play_module_close_failed);
                }
            }
        };

        // The request is keyed by the device serial code and carries a one-entry map with the
        // wanted light state; nothing is sent without device info.
        if (getSelectedDeviceInfo() != null) {
            HashMap<String, Boolean> configMap = new HashMap<>();
            configMap.put(WHITE_LIGHT_KEY, whiteLightOn);
            AppEnvironment.getDeviceConfigService().setDeviceConfig(getSelectedDeviceInfo().getSnCode(), configMap, whiteLightHandler);
        }
    }

    public void onPauseSoundCamera() {
        // 暂停时结束正在进行的报警倒计时
        if (sirenCountTime > 0) {
            LogUtils.log("32752", "onPauseOfSoundCamera send SIREN_COUNT_DOWN_END");
            DayNightHelper.sendMessage(countDownHandler, 12290); // 报警倒计时结束
        }
    }

    public void release() {
        // Order: countdown messages are cleared and the handler dropped, the request holders are
        // cancelled, cancelPolling(true) cancels and drops the query holder, and the views are
        // cleared last. cancelPolling checks countDownHandler for null, so dropping it first is
        // harmless.
        if (countDownHandler != null) {
            countDownHandler.removeCallbacksAndMessages(null);
            countDownHandler = null;
        }

        if (startSirenHandler != null) {
            startSirenHandler.cancel();
            startSirenHandler = null;
        }

        if (whiteLightHandler != null) {
            whiteLightHandler.cancel();
            whiteLightHandler = null;
        }

        cancelPolling(true);
        clearViews();
    }
}
