/*
 * Drives a device settings screen. Each tap either opens a detail page with the device serial (or
 * the Device object) in a bundle, or starts an asynchronous device, channel, light, share or
 * upgrade request. Each reply comes back through one of the callback methods or RxJava subscribers
 * held here, which then update the view. The video flip setting has two transports, chosen by
 * deviceInterfaceManager's interface type: SDK_TYPE replies carry CFG_VIDEO_IN_OPTIONS objects,
 * while PAAS_TYPE replies carry flip states or a state string and use their own success code.
 * State shared across calls includes the device, channelNum (-1 until setChannelNum), flipTarget,
 * the cached video options, the cloud upgrade data and the capability maps; channel paths for
 * G-type devices need setChannelNum first.
 */
package com.mm.android.easy4ip.devices.setting.presenter;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.company.NetSDK.CFG_VIDEO_IN_OPTIONS;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.easy4ip.Easy4ipApplication;
import com.mm.android.easy4ip.devicemanager.DeviceInterfaceManager;
import com.mm.android.easy4ip.devicemanager.entity.ConfigPack;
import com.mm.android.easy4ip.devices.setting.model.DeviceSettingModel;
import com.mm.android.easy4ip.devices.setting.view.AlarmMessageChannelsActivity;
import com.mm.android.easy4ip.devices.setting.view.AlarmMessageSwitchActivity;
import com.mm.android.easy4ip.devices.setting.view.CloudUpgradeActivity;
import com.mm.android.easy4ip.devices.setting.view.ConnectBellActivity;
import com.mm.android.easy4ip.devices.setting.view.DevWifiListActivity;
import com.mm.android.easy4ip.devices.setting.view.DoorBellSettingActivity;
import com.mm.android.easy4ip.devices.setting.view.OfflineWifiConfigActivity;
import com.mm.android.easy4ip.devices.setting.view.ShareListActivity;
import com.mm.android.easy4ip.devices.setting.view.SmartTrackActivity;
import com.mm.android.easy4ip.devices.setting.view.StoreStatusActivity;
import com.mm.android.easy4ip.devices.setting.view.TimeZoneConfigActivity;
import com.mm.android.easy4ip.devices.setting.view.VTOMotionActivity;
import com.mm.android.easy4ip.devices.setting.view.VideoFlipActivity;
import com.mm.android.easy4ip.devices.setting.view.WhiteLightSettingActivity;
import com.mm.android.easy4ip.devices.setting.view.ZoomFocusActivity;
import com.mm.android.easy4ip.devices.setting.view.encryption.VideoEncryptionActivity;
import com.mm.android.easy4ip.devices.setting.view.localvideoplan.LocalVideosPlanActivity;
import com.mm.android.easy4ip.devices.setting.view.contract.DeviceSettingView;
import com.mm.android.easy4ip.share.AppConstant;
import com.mm.android.easy4ip.share.base.BasePresenter;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.easy4ip.share.views.popup.DevCodePopup;
import com.mm.android.common.utils.Analytics;
import com.mm.android.common.util.ClickUtil;
import com.mm.android.common.utils.ThreadHelper;
import com.mm.android.common.customview.DialogUtils;
import com.mm.android.logic.buss.config.BusinessManager;
import com.mm.android.logic.buss.config.DetectionTask;
import com.mm.android.logic.buss.config.MotionSettingTask;
import com.mm.android.logic.buss.config.PirTask;
import com.mm.android.logic.buss.config.ServerConfigTask;
import com.mm.android.logic.buss.config.SubscribeTask;
import com.mm.android.logic.buss.device.ChannelInfoTask;
import com.mm.android.logic.buss.device.CollectLogTask;
import com.mm.android.logic.buss.device.DeleteChannelTask;
import com.mm.android.logic.buss.device.DeleteDeviceTask;
import com.mm.android.logic.buss.device.DeleteShareTask;
import com.mm.android.logic.buss.device.DeviceInfoTask;
import com.mm.android.logic.buss.device.DeviceOperationManager;
import com.mm.android.logic.buss.device.HotPicTask;
import com.mm.android.logic.buss.device.upgrade.CloudUpgradeManager;
import com.mm.android.logic.buss.device.upgrade.CloudUpgradeTask;
import com.mm.android.logic.buss.deviceconfig.DeviceConfigManager;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.ChannelManager;
import com.mm.android.logic.db.ConfigDbManager;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.logic.db.SharedAccount;
import com.mm.android.logic.params.DeviceVersion;
import com.mm.android.logic.utility.ChannelNames;
import com.mm.android.logic.utility.AccountPrefs;
import com.mm.android.mobilecommon.handler.BaseHandler;
import com.mm.android.mobilecommon.entity.user.UniUserInfo;
import com.mm.android.mobilecommon.eventbus.event.common.StringEvent;
import com.mm.android.qcw1000.R;
import com.mm.android.usermodule.provider.AccountManagerImpl;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;

/**
 * Implements each task and config callback that it passes itself to, so every asynchronous result
 * lands in one of its methods, and each result path ends by updating the view (reload, toast,
 * dialog or switch state) or by opening another page.
 */
public class SettingPresenter extends BasePresenter implements DialogUtils.CustomViewListener, DetectionTask.DetectionCallback, MotionSettingTask.MotionSettingCallback, SubscribeTask.SubscribeCallback, ServerConfigTask.ServerConfigCallback, PirTask.PirCallback, DeviceConfigManager.ConfigListener, CloudUpgradeTask.Callback, DeleteDeviceTask.Callback, DeleteChannelTask.Callback, CollectLogTask.Callback, HotPicTask.Callback, DeviceInfoTask.Callback, ChannelInfoTask.Callback, DeleteShareTask.Callback {

    /**
     * Upgrade status from the last onUpgradeInfo that carried a version, handed to the upgrade
     * page; cleared by loadCloudUpgradeSupport together with the percent and version.
     */
    private String upgradePercent;
    private String upgradeStatus;
    private Context context;
    private Device device;
    private DeviceInterfaceManager deviceInterfaceManager;
    private DeviceSettingView view;
    private DeviceSettingModel model;
    /**
     * Null until onUpgradeInfo reports a version; while it is null, tapping the upgrade row on a
     * supported device does nothing.
     */
    private DeviceVersion deviceVersion;
    private boolean cloudUpgradeSupported = false;    //是否支持云升级
    /**
     * Assigned only by a channel-level capability result for a device with at most one channel;
     * null before that, and passed as is to the alarm switch page.
     */
    private HashMap<Integer, List<String>> channelCapacitySet;       //设备下所有的能力集
    /**
     * Channels whose capability list names smart tracking, keyed by channel number with the value
     * "smartTrack"; rebuilt on each multi-channel capability result.
     */
    private HashMap<Integer, String> smartTrackChannels;
    /** Set once the smart-track switch is tapped: an older read must not undo the user's choice. */
    private boolean smartTrackTapped;


    private byte[] coverBytes;
    /**
     * Set to the requested flip before each write so that a success can show it without a re-read;
     * onQueryConfig also treats true as a pending toggle.
     */
    private boolean flipTarget = false;    // 这是要设置的翻转参数
    private boolean pending = false;
    /**
     * Last mode passed to updateLightMode.
     */
    private String lightMode;
    /**
     * -1 means no channel was given through setChannelNum; the G-type paths switch to
     * channel-level calls only when it differs from -1.
     */
    private int channelNum = -1;
    /**
     * Last single-channel options read on the SDK path; setVideoFlip sends this same object back,
     * so fields other than bFlip keep their read values.
     */
    private CFG_VIDEO_IN_OPTIONS videoOptions;

    /**
     * The interface manager is built from this first device; setDevice later replaces only the
     * device field, not the manager.
     */
    public SettingPresenter(Context context, DeviceSettingView view, Device device) {
        this.context = context;
        this.view = view;
        this.device = device;
        model = new DeviceSettingModel();
        deviceInterfaceManager = new DeviceInterfaceManager(device);


    }

    /**
     * Handles a single-channel flip read started by queryVideoOptions; onError only hides the
     * loading, so the switch keeps its previous state.
     */
    Subscriber<ConfigPack> queryFlipSubscriber=new Subscriber<ConfigPack>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable throwable) {
            view.hideVideoFlipLoading();
        }

        @Override
        public void onNext(ConfigPack request) {
            onQueryResult(request);
        }
        public void onQueryResult(ConfigPack request){
            view.hideVideoFlipLoading();
            // The same ConfigPack is read differently per transport: SDK_TYPE carries an options
            // object in its data, PAAS_TYPE carries a state string.
            switch (deviceInterfaceManager.getInterfaceType()){
                case SDK_TYPE:
                    onFlipOptionsLoaded(request);
                    break;
                case PAAS_TYPE:
                    applyRequestState(request);
                    break;
            }
        }
    };
    /**
     * Result of the flip write started by setVideoFlip; both paths reload the settings view first,
     * and a failed call shows the generic save failure toast without touching the switch.
     */
    Subscriber<Integer> flipSetSubscriber= new Subscriber<Integer>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable throwable) {
            view.reloadSettings();
            view.showToast(R.string.common_msg_save_cfg_failed);
        }

        @Override
        public void onNext(Integer integer) {
            onFlipSetResult(integer);

        }
        public void onFlipSetResult (Integer result ){
            view.reloadSettings();
            switch (deviceInterfaceManager.getInterfaceType()){

                case SDK_TYPE:
                    onSaveResult(result);
                    break;
                case PAAS_TYPE:
                    // PAAS 的成功码转换为 0
                    if(result==20000){
                        result=0;
                    }
                    // For example, 20000 becomes 0 and shows success with flipTarget; any other
                    // PAAS code is passed unchanged to the error text lookup.
                    onSaveResult(result);
                    break;
            }
        }
    };
    /**
     * Result of queryAllFlips; either path ends on the flip page with one options entry per
     * channel in a list under "options".
     */
    Subscriber<ConfigPack> optionsSubscriber=new Subscriber<ConfigPack>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable throwable) {
            view.reloadSettings();
            view.showToast(R.string.common_msg_get_cfg_failed);
        }

        @Override
        public void onNext(ConfigPack deviceRequest) {
            onOptionsResult(deviceRequest);

        }
        public void onOptionsResult(ConfigPack deviceRequest){
            switch (deviceInterfaceManager.getInterfaceType()){
                case SDK_TYPE:
                    // SDK data is expected to be an options array; onVideoInOptionsResult checks
                    // both the type and the code before opening the page.
                    onVideoInOptionsResult(deviceRequest.getErrorCode(), deviceRequest.getData());
                    break;
                case PAAS_TYPE:
                    view.reloadSettings();
                    // PAAS returns one boolean per channel, and each becomes a fresh options
                    // object with only bFlip set; for example {true, false} gives two entries
                    // whose bFlip is true and false.
                    boolean[] option=deviceRequest.getFlipStates();
                     CFG_VIDEO_IN_OPTIONS[] optionss =new CFG_VIDEO_IN_OPTIONS[option.length];
                       for (int i =0; i<option.length;i++){
                           optionss[i] = new CFG_VIDEO_IN_OPTIONS();
                           optionss[i].bFlip=option[i];
                       }
                    ArrayList<CFG_VIDEO_IN_OPTIONS> options = new ArrayList<>();
                    Collections.addAll(options, optionss);
                    Bundle bundle=new Bundle();
                    bundle.putString("devSN", device.getSN());
                    bundle.putSerializable("options", options);
                    openPage(VideoFlipActivity.class, bundle);
                    break;
            }
        }
    };

    /**
     * 处理设备请求后的状态
     */
    private void applyRequestState(ConfigPack request){
        // Only a good read (code 0) updates the switch. Any other code leaves it as it was.
        if(request.getErrorCode()==0){
            // Any state other than "normal" reads as flipped: "normal" gives false, any other
            // string gives true, and a null state also gives true because equals is called on the
            // literal.
            boolean enable = !"normal".equals(request.getState());
            view.setVideoFlipState(enable);
        }
    }

    /**
     * All page launches use the presenter's context; the bundle's entries become the intent
     * extras.
     */
    private void openPage(Class desClz, Bundle b) {
        Intent intent = new Intent(context, desClz);
        intent.putExtras(b);
        context.startActivity(intent);
    }

    /**
     * Shared by the SDK and PAAS write paths after the PAAS code is mapped; 0 is the only success
     * code here, and on success the switch shows flipTarget rather than a re-read value.
     */
    private void onSaveResult(Integer result) {
        if (result!= 0) {
            view.showToast(ChannelNames.getErrorText(result, context));
        } else {
            view.showToast(context.getResources().getString(R.string.common_msg_save_cfg_success));
            view.setVideoFlipState(flipTarget);
        }
    }

    /**
     * The reply arrives in BaseHandler.handleBusiness with what 1 as success; on failure, a dialog
     * shows msg.arg1 as the code.
     */
    private void saveLightSetting(String devSn, String openWay, String scheduleType, boolean enable) {
        AppEnvironment.getDeviceSettingService().setLightSwitch(devSn, openWay, scheduleType, enable, new BaseHandler() {
            @Override
            public void handleBusiness(Message msg) {
                view.reloadSettings();
                if (1 == msg.what) {
                    // The switch is set to the opposite of its current selection, which matches
                    // the value the click sent: when the switch was selected, the click sent
                    // false, so success shows false.
                    view.setAlarmBellState(view.isAudibleVisualSelected() ? false : true);
                    view.showToast(R.string.common_msg_save_cfg_success);
                } else {
                    view.showSettingDialog(context.getResources().getString(R.string.common_msg_save_cfg_failed), msg.arg1);
                }
            }
        });
    }

    /**
     * Opens the local recording plan page with the serial under "devSN".
     */
    private void openLocalVideosPlan(String sn, ArrayList<Integer> channelIds) {
        Intent intent = new Intent(context, LocalVideosPlanActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("devSN", sn);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    /**
     * 初始化sdk设备镜像直接加载镜像
     *
     * @param request
     */
    private void onFlipOptionsLoaded(ConfigPack request) {
        // Skips a failed read or data that is not an options object, so neither the switch nor the
        // cache changes.
        if (0 != request.getErrorCode() || !(request.getData() instanceof CFG_VIDEO_IN_OPTIONS)) {
            return;
        }
        CFG_VIDEO_IN_OPTIONS options = (CFG_VIDEO_IN_OPTIONS) request.getData();
        view.setVideoFlipState(options.bFlip);
        // Cached for the next setVideoFlip on devices that are not platform 2.
        videoOptions = options;
    }

    private void openWhiteLight(String devSN) {
        Intent intent = new Intent(context, WhiteLightSettingActivity.class);
        intent.putExtra("devSN", devSN);
        context.startActivity(intent);
    }


    /**
     * 切换视频翻转状态
     *
     * @param channelNum 设备通道号
     */
    private void setVideoFlip(int channelNum) {
        CFG_VIDEO_IN_OPTIONS options = new CFG_VIDEO_IN_OPTIONS();
        // Devices for which isDevicePlatform2 is true get a fresh options object; the others reuse
        // the cached read, so the cached object itself is changed here before the write result is
        // known.
        if (!(CommonHelper.isDevicePlatform2(device)) && videoOptions != null) {
            options = videoOptions;
        }
        // The target is the inverse of the switch as it shows now: a selected switch sends false.
        options.bFlip = !view.isVideoFlipSelected();
        flipTarget = options.bFlip;
        ConfigPack request=new ConfigPack();
        request.setConfigName("VideoInOptions");
        request.setData(options);
        // The write result arrives in flipSetSubscriber.
        deviceInterfaceManager.setConfig(device, channelNum, request,flipSetSubscriber);
    }

    /**
     * 判断设备是否支持支持云升级
     */
    public void loadCloudUpgradeSupport() {
        // A null device leaves the support flag and the cached upgrade data as they were.
        if (device != null) {
            // Clears the previous query so that a stale version cannot open the upgrade page
            // before the new onUpgradeInfo arrives.
            upgradeStatus = null;
            upgradePercent = null;
            deviceVersion = null;
            String capacity = device.getCapacity();
            //支持云升级
            if (device.getDevPlatform() == 2 || (capacity != null && capacity.contains("CloudUpdate"))) {
                view.setUpgradeLoadingVisible(true);
                // The answer comes to onUpgradeInfo on this presenter.
                CloudUpgradeManager.getInstance().queryUpgradeInfo(device, this);
                cloudUpgradeSupported = true;
            } else {
                cloudUpgradeSupported = false;
            }
        }
    }


    /**
     * Callback form of the flip write result, with the same handling as onSaveResult plus a
     * settings reload.
     */
    @Override
    public void onVideoFlipSet(int result) {
        view.reloadSettings();
        if (result != 0) {
            view.showToast(ChannelNames.getErrorText(result, context));
        } else {
            view.showToast(context.getResources().getString(R.string.common_msg_save_cfg_success));
            view.setVideoFlipState(flipTarget);
        }
    }


    @Override
    public void onDeleteChannelResult(int result, int channel) {
        view.reloadSettings();
        // 20000 is the success code of this call. The channel row is removed locally, and an
        // EventBus StringEvent tells listeners that a device was deleted before the device list is
        // refreshed.
        if (result == 20000) {
            ChannelManager.getInstance().deleteChannel(device.getSN(), channel);
            EventBus.getDefault().post(new StringEvent("event_message_device_deleted"));
            CommonHelper.refreshDeviceList(context);
            view.showToast(context.getString(R.string.device_setting_delete_success));
        } else if (result == 40020) {
            view.showToast(context.getString(R.string.device_offline_no_deleted));
        } else {
            view.showSettingDialog(context.getString(R.string.device_setting_delete_failed), result);
        }
    }





    /**
     * Reads one config. When flipTarget is true, it writes back the inverted value instead of
     * showing it, with this presenter set as the config listener.
     */
    @Override
    public void onQueryConfig(int result, int seq, Object data) {
        if (0 != result) {
            view.reloadSettings();
        } else if (!(data instanceof CFG_VIDEO_IN_OPTIONS)) {
            view.reloadSettings();
        } else {
            CFG_VIDEO_IN_OPTIONS options = (CFG_VIDEO_IN_OPTIONS) data;
            Log.i("nxw_flip", "flip state :" + options.bFlip);
            if (flipTarget) {
                // Example: a read of false with flipTarget true writes true and leaves flipTarget
                // true; a read of true writes false and sets flipTarget to false, so a later read
                // is shown rather than toggled again.
                options.bFlip = !options.bFlip;
                flipTarget = options.bFlip;
                Log.i("nxw_flip", "flip set :" + options.bFlip);
                DeviceConfigManager.getInstance().setListener(this);
                DeviceConfigManager.getInstance().setConfig(device, seq, "VideoInOptions", options);
            } else {
                view.reloadSettings();
                view.setVideoFlipState(options.bFlip);
            }
        }
    }

    @Override
    public void onSetConfig(int result, int seq, Object data) {

    }

    @Override
    public void onQueryAbility(int result, int seq, Object data) {

    }

    @Override
    public void onQueryMultiConfig(int result, int seq, Object data) {

    }

    @Override
    public void onSetMultiConfig(int result, int seq, Object data) {

    }


    /**
     * Dialog confirm handler: removes this account's share of the device, and the result goes to
     * onDeleteShareResult.
     */
    @Override
    public void onClick(DialogUtils dialog, int sequence) {
        view.showProgressDialog(R.string.common_msg_wait, false);
        UniUserInfo UniUser = AccountManagerImpl.getInstance().getUserInfo();
        String email;
        // Uses the profile email when present and otherwise the account user name, so a null user
        // or an empty email still yields an identifier.
        if (UniUser == null || TextUtils.isEmpty(UniUser.getEmail()))
            email = AppEnvironment.account().getUserName();
        else
            email = UniUser.getEmail();
        DeviceOperationManager.getInstance().deleteShare(false, device.getSN(), email, this);
    }

    /**
     * 20000 is success; only the "smartTrack" key is applied back to the view, and any other key
     * in the map is ignored.
     */
    @Override
    public void onSetChannelConfig(int result, String devSN, int channel, HashMap<String, Boolean> configInfo) {
        view.dismissProgressDialog();
        if (result == 20000) {
            if (configInfo.containsKey("smartTrack")) {
                view.setIntelligentTrackingState(devSN, configInfo.get("smartTrack"));
            }
        } else {
            view.showSettingDialog(context.getResources().getString(R.string.common_msg_save_cfg_failed), result);
        }
    }

    /**
     * Same pattern for device-level config, applying only "breathingLight".
     */
    @Override
    public void onSetDeviceConfig(int result, String devSN, HashMap<String, Boolean> configInfo) {
        view.dismissProgressDialog();
        if (result == 20000) {
            if (configInfo.containsKey("breathingLight")) {
                view.setBreathingLightState(devSN, configInfo.get("breathingLight"));
            }
        } else {
            view.showSettingDialog(context.getResources().getString(R.string.common_msg_save_cfg_failed), result);
        }
    }


    /**
     * SDK result of the all-channel flip read; it needs code 0 and an options array, and otherwise
     * a read-failure dialog shows the code.
     */
    @Override
    public void onVideoInOptionsResult(int result, Object data) {
        view.reloadSettings();
        if (result == 0 && data instanceof CFG_VIDEO_IN_OPTIONS[]) {
            CFG_VIDEO_IN_OPTIONS[] options = (CFG_VIDEO_IN_OPTIONS[]) data;
            for (int i = 0; i < options.length; i++) {
                Log.i("nxw_flip", "mVideoOption " + i + " flip state :" + options[i].bFlip);
            }
            ArrayList<CFG_VIDEO_IN_OPTIONS> optionsArrayList = new ArrayList<>();
            // The array is copied into an ArrayList because the bundle stores all the options as
            // one Serializable.
            Collections.addAll(optionsArrayList, options);
            Bundle bundle = new Bundle();
            bundle.putString("devSN", device.getSN());
            bundle.putSerializable("options", optionsArrayList);
            openPage(VideoFlipActivity.class, bundle);
        } else {
            Log.i("nxw_flip", "result_error" + result);
            view.showSettingDialog(context.getResources().getString(R.string.common_msg_get_cfg_failed), result);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtil judges too fast are dropped before the base handler runs.
        if (!ClickUtil.isFastClick()) {
            super.onClick(v);
            int id = v.getId();
            switch (id) {
                case R.id.title_left:
                    view.handleBack();
                    break;
                case R.id.device_settings_info_serial_sn_img_shared:
                    showDevCodePopup(204);
                    break;
                case R.id.device_settings_cover_name:
                    view.handleDeviceAction(context, 205);
                    break;
                case R.id.device_settings_collect_log_btn:
                    view.showProgressDialog(R.string.common_msg_wait,false);
                    // The requested state is the inverse of the button's selection;
                    // onCollectLogSet shows the confirmed value.
                    DeviceOperationManager.getInstance().setCollectLog(this, device.getSN(), !v.isSelected());
                    break;
                case R.id.device_settings_intelligent_tracking_layout: {
                    Bundle bundle = new Bundle();
                    bundle.putString("devSN", device.getSN());
                    // Multi-channel devices pick the channel on SmartTrackActivity; the others go
                    // straight to zoom and focus with the stored channelNum, which may still be
                    // -1.
                    if (device.getChannelCount() > 1) {
                        openPage(SmartTrackActivity.class, bundle);
                    } else {
                        bundle.putInt("channelNum", channelNum);
                        openPage(ZoomFocusActivity.class, bundle);
                    }
                    break;
                }
                case R.id.doorbell_chimebox_setting:
                    Bundle args2 = new Bundle();
                    args2.putSerializable("mDevice", device);
                    openPage(DoorBellSettingActivity.class, args2);
                    break;
                case R.id.device_settings_intelligent_tracking: {
                    view.showProgressDialog(R.string.common_msg_wait, false);
                    HashMap<String, Boolean> configInfo = new HashMap<>();
                    // From here on, older smart-track reads are ignored for the rest of this
                    // presenter's life.
                    smartTrackTapped = true;
                    configInfo.put("smartTrack", !v.isSelected());
                    // The tap writes channel 0, the same key that onGetChannelConfig applies.
                    BusinessManager.getInstance().setChannelConfig(this, device.getSN(), 0, configInfo);
                    break;
                }
                case R.id.vto_motion_detect: {
                    Bundle args = new Bundle();
                    args.putString("devSN", device.getSN());
                    openPage(VTOMotionActivity.class, args);
                    break;
                }
                case R.id.device_settings_share:
                    Bundle args1 = new Bundle();
                    args1.putString("devSN", device.getSN());
                    openPage(ShareListActivity.class, args1);
                    break;
                case R.id.device_settings_alarm_message:
                    openAlarmMessage();
                    break;
                case R.id.device_settings_audible_visual_icon: {
                    view.showProgressDialog(R.string.common_msg_wait, false);
                    // Sends the inverse of the current audible-visual selection, with open way ""
                    // and schedule type "sound-light"; saveLightSetting reloads the view on both
                    // outcomes.
                    saveLightSetting(device.getSN(), "", "sound-light", view.isAudibleVisualSelected() ? false : true);
                    break;
                }
                case R.id.device_settings_white_light_setting:
                    openWhiteLight(device.getSN());
                    break;
                case R.id.device_settings_breathing_light_icon: {
                    view.showProgressDialog(R.string.common_msg_wait, false);
                    HashMap<String, Boolean> configInfo = new HashMap<>();
                    configInfo.put("breathingLight", !v.isSelected());
                    BusinessManager.getInstance().setDeviceConfig(this, device.getSN(), configInfo);
                    break;
                }
                case R.id.device_settings_local_videos_plan:
                    // Channel numbers come from the local channel table for this serial.
                    String sn = device.getSN();
                    List<Channel> channels = ChannelManager.getInstance().getChannels(sn);
                    ArrayList<Integer> channelIds = new ArrayList<>();
                    for (Channel channel : channels) {
                        channelIds.add(channel.getNum());
                    }
                    openLocalVideosPlan(sn, channelIds);
                    break;
                case R.id.device_settings_video_flip_layout: {
                    view.showProgressDialog(R.string.common_msg_wait,false);
                    // The result arrives in optionsSubscriber, which opens the flip page.
                    queryAllFlips();
                    break;
                }
                case R.id.device_settings_video_flip_icon:
                    view.showProgressDialog(R.string.common_msg_wait,false);
                    // channelNum is sent as is, including -1 when no channel was set.
                    setVideoFlip(channelNum);
                    break;
                case R.id.device_settings_storage_state: {
                    Bundle args3 = new Bundle();
                    args3.putString("devSN", device.getSN());
                    // Only G-type devices pass the channel to the storage page.
                    if (CommonHelper.isDeviceTypeG(device)) {
                        args3.putInt("channelNum", channelNum);
                    }
                    openPage(StoreStatusActivity.class, args3);
                    break;
                }
                case R.id.device_settings_storage_safe:
                    Bundle args3 = new Bundle();
                    args3.putString("devSN", device.getSN());
                    openPage(VideoEncryptionActivity.class, args3);
                    break;
                case R.id.device_settings_time_zone_config: {
                    Bundle bundle = new Bundle();
                    bundle.putString("devSN", device.getSN());
                    openPage(TimeZoneConfigActivity.class, bundle);
                    break;
                }
                case R.id.device_settings_wifi_info:
                    // Online devices get the full Device object on the Wi-Fi list page; offline
                    // ones get the offline configuration page, keyed by serial.
                    if (CommonHelper.isDeviceOnline(device)) {
                        Bundle bundle2 = new Bundle();
                        bundle2.putSerializable("device", device);
                        openPage(DevWifiListActivity.class, bundle2);
                    } else {
                        Intent intent = new Intent(context, OfflineWifiConfigActivity.class);
                        intent.putExtra("devSN", device.getSN());
                        context.startActivity(intent);
                    }
                    break;
                case R.id.device_settings_cloud_upgrade:
                    // Support comes from loadCloudUpgradeSupport; when the device is supported but
                    // no version has arrived yet, the tap does nothing.
                    if (cloudUpgradeSupported == false) {
                        view.showToast(context.getString(R.string.device_settings_cloud_upgrade_no_sup));
                    } else if (deviceVersion != null) {
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("devSN", device.getSN());
                        bundle2.putString("upgradeStatus", upgradeStatus);
                        bundle2.putString("upgradePercent", upgradePercent);
                        bundle2.putSerializable("deviecVersion", deviceVersion);
                        openPage(CloudUpgradeActivity.class, bundle2);
                    }
                    break;
                case R.id.device_settings_section_config:
                    view.handleDeviceAction(context, 203);
                    break;
                case R.id.device_settings_reboot_dev:
                    // Reboot and delete both open the same dialog, told apart by the view id.
                    view.showDeleteDialog(id);
                    break;
                case R.id.device_settings_delete_dev:
                    view.showDeleteDialog(id);
                    break;
                case R.id.device_settings_delete_shared_dev:
                    view.showConfirmDialog(context.getString(R.string.device_settings_delete_device_confirm));
                    break;
                case R.id.device_settings_connect_bell:
                    Bundle args4 = new Bundle();
                    args4.putString("devSN", device.getSN());
                    openPage(ConnectBellActivity.class, args4);
                    break;
            }
        }


    }

    /**
     * A null device is ignored and the previous one kept; the interface manager is not rebuilt.
     */
    public void setDevice(Device device) {
        if(device == null) return;
        this.device = device;
    }

    /**
     * 查询设备级或通道级能力集
     * @param what  设备级："deviceLevel"  通道级："channelLevel"
     */
    public void requestCapability(String what){
        // what must not be null, and strings other than the two levels do nothing. The channel
        // level sends channelNum as text, so 2 becomes "2" and an unset channel becomes "-1";
        // replies arrive in onCapabilityResult.
        if(what.equals("deviceLevel")){
            BusinessManager.getInstance().getCapability(this,device.getSN(),"");
        }else if(what.equals("channelLevel")){
            BusinessManager.getInstance().getCapability(this, device.getSN(), ""+channelNum);
        }
    }

    /**
     * The mode is stored before the query. A reply with what 1 carries a boolean in msg.obj, and
     * any other reply only hides the loading.
     */
    public void updateLightMode(String devSn, String mode, String type) {
        this.lightMode = mode;
        AppEnvironment.getDeviceSettingService().queryLightState(devSn, mode, type, new BaseHandler() {
            @Override
            public void handleBusiness(Message msg) {
                view.hideAudibleVisualLoading();
                if (1 == msg.what) {
                    boolean on = (boolean) msg.obj;
                    view.setAlarmBellState(on);
                }
            }
        });
    }

    public void requestDeviceInfo(boolean needRequestCap) {
        view.showProgressDialog(R.string.common_msg_wait, false);
          // The call is made while holding the application object's monitor, so it does not
          // interleave with other code that locks the same instance.
          synchronized (Easy4ipApplication.getInstance()) {
            // A G-type device with a set channel queries that channel; all others query the whole
            // device, with needRequestCap passed through.
            if (CommonHelper.isDeviceTypeG(device)&&channelNum!=-1) {
                DeviceOperationManager.getInstance().getChannelInfo(this, device.getSN(),channelNum);
            } else {
                DeviceOperationManager.getInstance().getDeviceInfo(this, device.getSN(), needRequestCap);
            }
        }
    }

    public void refreshMultiChannelState() {
        // Any stored config for this serial marks the multi-channel state as on.
        // The share list is known only once the share page has loaded it (null before).
        List<SharedAccount> shares = ConfigDbManager.getInstance().getSharedAccounts(device.getSN());
        // Null and an empty list both show the not-shared text.
        if (shares != null && shares.size() > 0) {
            view.setShareStateText(true);
        } else {
            view.setShareStateText(false);
        }
    }

    /** Reads the device (or hub channel) info again and whether the device is shared (on each resume). */
    public void refresh() {
        requestDeviceInfo(false);
        refreshMultiChannelState();
    }

    /** Removes the hub channel, or the device (with its cloud recordings when deleteCloudRecords). */
    public void deleteDevice(boolean deleteCloudRecords) {
        view.showProgressDialog(R.string.common_msg_wait, false);
        // Same channel rule as requestDeviceInfo: a G-type device with a set channel deletes only
        // that channel, with the result in onDeleteChannelResult; otherwise the whole device is
        // deleted, with the result in onDeleteDeviceResult.
        if (CommonHelper.isDeviceTypeG(device) && channelNum != -1) {
            DeviceOperationManager.getInstance().deleteChannel(this, device.getSN(), channelNum);
        } else {
            DeviceOperationManager.getInstance().deleteDevice(this, device.getSN(), deleteCloudRecords);
        }
    }

    public void rebootDevice() {
        // Offline devices get an error without a request being sent or progress shown.
        if (!CommonHelper.isDeviceOnline(device)) {
            view.showErrorCode(R.string.device_list_offline);
        } else {
            view.showProgressDialog(R.string.common_msg_wait, false);
            DeviceOperationManager.getInstance().rebootDevice(this, device.getSN());
        }
    }

    /**
     * The cast requires context to be an Activity; a null device shows nothing.
     */
    public void showDevCodePopup(int SeqId) {
        if (device == null) return;
        final DevCodePopup devCodePopup = new DevCodePopup();
        devCodePopup.show((Activity) context, true,
                AppConstant.PopWindowType.DevCodePop, device);
    }

    public void openAlarmMessage() {
        // Shared devices, where isShared is 1, open nothing.
        if (device.getIsShared() != 1) {
            Bundle bundle = new Bundle();
            bundle.putString("devSN", device.getSN());
            // Single-channel and G-type devices use the switch page: a G-type device passes its
            // channel and multiChannel true, while a single-channel one passes the capability map,
            // which may be null, and false. Other multi-channel devices use the channel list page.
            if (device.getChannelCount() <= 1 || CommonHelper.isDeviceTypeG(device)) {
                if (CommonHelper.isDeviceTypeG(device) == true) {
                    bundle.putInt("channelNum", channelNum);
                    bundle.putBoolean("multiChannel", true);
                } else {
                    bundle.putSerializable("ChannelCapacitySet", channelCapacitySet);
                    bundle.putBoolean("multiChannel", false);
                }
                openPage(AlarmMessageSwitchActivity.class, bundle);
            } else {
                bundle.putBoolean("multiChannel", true);
                openPage(AlarmMessageChannelsActivity.class, bundle);
            }

        }
    }

    /**********************---------  设备信息 &&设备能力级  ----***********************/

    @Override
    public void onChannelInfoResult(int result) {
        view.dismissProgressDialog();
        // Only result 1 writes the device to the database, and the write runs on a new thread
        // instead of the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (result == 1) {
                    DeviceManager.getInstance().update(device);
                }
            }
        }).start();
    }

    @Override
    public void onDeviceInfoResult(int status) {
        view.dismissProgressDialog();
    }

    @Override
    public void onDeleteDeviceResult(int result) {
        view.dismissProgressDialog();
        // On success, the local device data is cleared, all notifications the app has posted are
        // cancelled, the list is refreshed and the screen closes before the analytics event.
        if (result == 20000) {
            view.showToast(context.getString(R.string.device_setting_delete_success));
            CommonHelper.clearDevice(device);
            NotificationManager manager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
            manager.cancelAll();
            CommonHelper.refreshDeviceList(context);
            view.handleBack();
            Analytics.onEvent(context, "devSettingDeleteDev");
        } else {
            view.showSettingDialog(context.getString(R.string.device_setting_delete_failed), result);
        }
    }

    @Override
    public void onDeleteShareResult(int result) {
        view.reloadSettings();
        // Same steps as device deletion, except that notifications are kept.
        if (result == 20000) {
            view.showToast(context.getString(R.string.device_setting_delete_success));
            CommonHelper.clearDevice(device);
            CommonHelper.refreshDeviceList(context);
            view.handleBack();
            Analytics.onEvent(context, "devSettingDeleteSharingUser");
        } else {
            view.showSettingDialog(context.getString(R.string.device_setting_delete_failed), result);
        }
    }

    @Override
    public void onConfigResult(int result, Object obj) {
    }

    @Override
    public void onCapabilityResult(int result, String devSN, List<String> functionList, HashMap<Integer, List<String>> configInfo) {
        // Any code other than 20000 is ignored, leaving visibility unchanged.
        if (result != 20000) {
            return;
        }
        // A non-empty function list means a device-level reply; an empty or null list is read as
        // channel level.
        if (functionList != null && functionList.size() != 0) {//设备级
            // The lookup uses the lower-case name "breathinglight". The list is then reused for
            // the config query with the camel-case name, and onGetDeviceConfig reads the reply
            // under the lower-case key.
            if (functionList.contains("breathingLight".toLowerCase())) {
                view.setBreathingLightVisible(true);
                AccountPrefs.setBreathingLightSupported(devSN, true);
                functionList.clear();
                functionList.add("breathingLight");
                BusinessManager.getInstance().getDeviceConfig(this, device.getSN(), functionList);
            } else {
                view.setBreathingLightVisible(false);
            }
        } else {//通道级
            // Devices with at most one channel also query the current smart-track value;
            // configInfo must not be null here.
            if (device.getChannelCount() <= 1) {//单通道
                HashMap<Integer, String> channelAndGroup = new HashMap<>();
                channelCapacitySet = configInfo;
                for (int iterator : configInfo.keySet()) {
                    // Both spellings count; visibility is set once per key, in HashMap iteration
                    // order, and only matching channels go into the value query.
                    if (configInfo.get(iterator).contains("smartTrack") || configInfo.get(iterator).contains("SmartTrack")) {
                        view.setIntelligentTrackingVisible(true);
                        channelAndGroup.put(iterator, "smartTrack");
                    } else {
                        view.setIntelligentTrackingVisible(false);
                    }
                }
                if (channelAndGroup.size() > 0) {
                    BusinessManager.getInstance().getChannelConfig(this, device.getSN(), channelAndGroup);
                }
            } else {//多通道
                // Multi-channel devices only record which channels support tracking and show the
                // row if at least one does; no value is read.
                smartTrackChannels = new HashMap<>();
                for(int iterator:configInfo.keySet()){
                    if (configInfo.get(iterator).contains("smartTrack") || configInfo.get(iterator).contains("SmartTrack")) {
                        smartTrackChannels.put(iterator,"smartTrack");
                    }
                }
                view.setIntelligentTrackingVisible(smartTrackChannels.size()>0);
            }

        }
    }

    @Override
    public void onGetChannelConfig(int code, HashMap<Integer, Boolean> pirConfig, String sn) {
        // Only channel 0 is applied, and only until the user has tapped the switch, so a late
        // reply cannot overwrite the tapped value.
        if (code == 20000 && pirConfig != null) {
            Iterator iterator = pirConfig.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<Integer, Boolean> eachEntry = (Map.Entry<Integer, Boolean>) iterator.next();
                if (eachEntry.getKey() == 0 && !smartTrackTapped) {
                    view.setIntelligentTrackingState(sn, eachEntry.getValue());
                }
            }
        }
    }

    @Override
    public void onGetDeviceConfig(int result, HashMap<String, Boolean> configInfo, String devSN) {
        if (result == 20000) {
            // The key is the lower-case "breathinglight"; a missing or null entry leaves the
            // switch as it was.
            String subKey = "breathingLight".toLowerCase();
            if (configInfo.get(subKey) != null) {
                boolean enabled = configInfo.get(subKey);
                view.setBreathingLightState(devSN, enabled);
            }
        }
    }

    @Override
    public void onCollectLogSet(int result, boolean update) {
        view.reloadSettings();
        // 20000 is success, and the switch then shows update, the value that was requested.
        if (result == 20000) {
            view.showToast(R.string.common_msg_save_cfg_success);
            view.setCollectLogState(update);
        } else {
            view.showToast(R.string.common_msg_save_cfg_failed);
        }
    }

    @Override
    public void onHotPicEnableResult(int result) {
        view.reloadSettings();
        // 20000 leads to view.onEmptyEvent; any other code shows a toast.
        if (result == 20000) {
            view.onEmptyEvent();
        } else {
            view.showToast(R.string.hot_pic_enable_failed);
        }
    }

    /**
     * Must be called before requestDeviceInfo, deleteDevice, requestCapability("channelLevel") or
     * the flip icon when a channel matters; until then they see -1.
     */
    public void setChannelNum(int channelNum) {
        this.channelNum = channelNum;
    }

    /**
     * 云升级  有版本信息时才进行判断
     *
     * @param result           结果码
     * @param status           升级状态
     * @param degree           升级进度
     * @param mDeviceVersion   设备版本信息
     */
    @Override
    public void onUpgradeInfo(int result, String status, String degree, DeviceVersion mDeviceVersion) {
        // A null version only hides the loading indicator, so the upgrade data stays as
        // loadCloudUpgradeSupport cleared it.
        if (mDeviceVersion != null) {
            // The upgrade badge shows only when the soft build compares below the upgrade build;
            // equal or higher hides it.
            if (mDeviceVersion.getSoftBuild().compareTo(mDeviceVersion.getUpgradeBuild()) >= 0) {
                view.showCloudUpgradeState(false);
            } else {
                view.showCloudUpgradeState(true);
            }
            // Cached for the upgrade row tap, which opens the page only once deviceVersion is set.
            this.upgradeStatus = status;
            this.upgradePercent = degree;
            this.deviceVersion = mDeviceVersion;
        } else {
            view.setUpgradeLoadingVisible(false);
        }

    }

    public void wakeUpDevice(){
        // The wake-up call runs on a background thread, and a null device skips it; the subscriber
        // is given no events.
        ThreadHelper.runOnBackground(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                if(device!=null){
                    Easy4IpComponentApi.instance().DeviceWakeUp(device.getSN(),"");
                }
            }
        });
    }


    public void queryAllFlips(){
        // One empty options object per channel, so a device with 0 channels sends an empty array.
        CFG_VIDEO_IN_OPTIONS[] options=new CFG_VIDEO_IN_OPTIONS[device.getChannelCount()];
        for(int i=0;i<device.getChannelCount();i++){
            options[i]=new CFG_VIDEO_IN_OPTIONS();
        }
        ConfigPack request=new ConfigPack();
        request.setConfigName("VideoInOptions");
        request.setData(options);
        deviceInterfaceManager.queryAllChannelsConfig(device,request,optionsSubscriber);
    }
    /**
     * Reads a single channel: the SDK path caches the options for setVideoFlip, and the PAAS path
     * maps the state string onto the switch.
     */
    public void queryVideoOptions(int channelNum){
        CFG_VIDEO_IN_OPTIONS options = new CFG_VIDEO_IN_OPTIONS();
        ConfigPack request=new ConfigPack();
        request.setConfigName("VideoInOptions");
        request.setData(options);
        deviceInterfaceManager.getConfig(device, channelNum, request,queryFlipSubscriber);
    }

}
