/*
 * Device settings screen for one device, or one channel of a type-G device. onCreate sets the
 * layout, then setupDeviceSettings reads the "devSN" extra, loads that Device, builds a
 * SettingPresenter and decides which rows are shown and wired to it. The choice depends on whether
 * the device is shared, its type checks, its channel number and whether it is online. The
 * presenter handles most clicks and calls back through the DeviceSettingView methods to set
 * toggles, dialogs and toasts. A persistent "deviceSettings" cache keeps the last video-flip and
 * sound-light states, so those toggles show a value while a fresh query runs.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lorreno.cache.Cache;
import com.lorreno.cache.CacheConfig;
import com.lorreno.cache.CacheManager;
import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseTitleActivity;
import com.mm.android.common.baseclass.CoverChangedEvent;
import com.mm.android.common.util.ClickUtil;
import com.mm.android.common.title.CommonTitle;
import com.mm.android.easy4ip.devices.ChannelConfigActivity;
import com.mm.android.easy4ip.devices.setting.presenter.SettingPresenter;
import com.mm.android.easy4ip.devices.setting.settingevent.SettingChangedEvent;
import com.mm.android.easy4ip.devices.setting.view.contract.DeviceSettingView;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.easy4ip.share.views.MLImageView;
import com.mm.android.easy4ip.share.views.popup.DevCodePopup;
import com.mm.android.logic.db.ApInfo;
import com.mm.android.logic.db.ApInfoManager;
import com.mm.android.logic.db.ChannelManager;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.logic.utility.AccountPrefs;
import com.mm.android.logic.utility.StorageUtils;
import com.mm.android.mobilecommon.utils.BitmapUtils;
import com.mm.easy4ip.dhcommonlib.AppConstant;
import com.mm.easy4ip.dhcommonlib.widget.PartialLoadView;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The activity is registered under this route path. Callers must pass the serial as the "devSN"
 * string extra. For type-G devices they may also pass an int "channelNum", where -1 or a missing
 * extra means the device as a whole.
 */
@Route(path = "/app/activity/SettingActivity")
public class SettingActivity extends BaseTitleActivity implements DeviceSettingView {

    @BindView(id = com.mm.android.qcw1000.R.id.add_device_setup)
    private FrameLayout addDeviceSetupLayout;

    @BindView(id = com.mm.android.qcw1000.R.id.device_settings_alarm_message)
    private TextView alarmMessageText;

    @BindView(id = com.mm.android.qcw1000.R.id.pir_test)
    TextView pirTestText;

    @BindView(id = com.mm.android.qcw1000.R.id.vto_motion_detect)
    TextView vtoMotionDetectText;

    @BindView(id = com.mm.android.qcw1000.R.id.device_settings_audible_visual_icon)
    private PartialLoadView audibleVisualIcon;

    @BindView(id = com.mm.android.qcw1000.R.id.device_settings_audible_visual_alarm_layout)
    private LinearLayout audibleVisualAlarmLayout;

    @BindView(id = com.mm.android.qcw1000.R.id.device_settings_breathing_light_icon)
    private ImageView breathingLightIcon;

    @BindView(id = com.mm.android.qcw1000.R.id.device_settings_breathing_light_rl)
    private RelativeLayout breathingLightLayout;

    @BindView(id = com.mm.android.qcw1000.R.id.device_settings_collect_log_btn)
    private ImageView collectLogButton;

    @BindView(id = com.mm.android.qcw1000.R.id.device_settings_collect_log_layout)
    private RelativeLayout collectLogLayout;

    @BindView(id = com.mm.android.qcw1000.R.id.device_settings_title)
    CommonTitle commonTitle;

    @BindView(id = com.mm.android.qcw1000.R.id.device_settings_connect_bell)
    private TextView connectBellText;

    @BindView(id = com.mm.android.qcw1000.R.id.device_settings_cloud_upgrade)
    RelativeLayout cloudUpgradeLayout;

    @BindView(id = com.mm.android.qcw1000.R.id.device_settings_cloud_upgrade_icon)
    ImageView cloudUpgradeIcon;

    /**
     * For type-G devices this holds the "channelNum" extra, where -1 means the device level. Other
     * devices never assign it, so it stays 0. The cover file name, handleDeviceAction,
     * showDeleteDialog and onActivityResult all read it.
     */
    private int channelNum;

    @BindView(id = com.mm.android.qcw1000.R.id.device_settings_cover_name)
    RelativeLayout coverNameLayout;

    @BindView(id = com.mm.android.qcw1000.R.id.device_settings_cloud_upgrade_state)
    TextView cloudUpgradeStateText;

    private String cacheDir;
    /**
     * Looked up by serial during setup and null if the lookup fails. A password-change event
     * replaces it with a fresh copy from DeviceManager.
     */
    private Device device;

    @BindView(id = com.mm.android.qcw1000.R.id.device_settings_delete_dev)
    Button deleteDevButton;

    @BindView(id = com.mm.android.qcw1000.R.id.device_settings_reboot_dev)
    Button rebootDevButton;

    @BindView(id = com.mm.android.qcw1000.R.id.device_settings_delete_shared_dev)
    private Button deleteSharedDevButton;

    @BindView(id = com.mm.android.qcw1000.R.id.doorbell_chimebox_setting)
    private TextView doorbellChimeBoxText;

    @BindView(id = com.mm.android.qcw1000.R.id.go_to_resoluton)
    private TextView goToResolutionText;

    @BindView(id = com.mm.android.qcw1000.R.id.device_settings_device_name)
    TextView deviceNameText;

    private String deviceSn;

    @BindView(id = com.mm.android.qcw1000.R.id.device_settings_section_config)
    TextView sectionConfigText;

    @BindView(id = com.mm.android.qcw1000.R.id.device_settings_share)
    LinearLayout shareLayout;

    private DevCodePopup shareDialog;

    @BindView(id = com.mm.android.qcw1000.R.id.device_settings_share_state)
    TextView shareStateText;

    @BindView(id = com.mm.android.qcw1000.R.id.device_settings_shared_scrollview)
    private ScrollView sharedScrollView;

    /**
     * Persistent cache named "deviceSettings". Its keys "videoFlipState" and "soundLightState"
     * hold Boolean values written by setVideoFlipState and setAlarmBellState. Setup reads them
     * back as the initial toggle state before the live query answers.
     */
    private Cache stateStore;

    @BindView(id = com.mm.android.qcw1000.R.id.device_settings_storage_safe)
    TextView storageSafeText;

    @BindView(id = com.mm.android.qcw1000.R.id.device_settings_storage_state)
    TextView storageStateText;

    @BindView(id = com.mm.android.qcw1000.R.id.device_settings_time_zone_config)
    private TextView timeZoneConfigText;

    @BindView(id = com.mm.android.qcw1000.R.id.device_settings_upgrade_load_pb)
    private ProgressBar upgradeProgressBar;

    /**
     * Receives the URI that CommonHelper.cropImage returns when a picked image comes back under
     * request code 142.
     */
    private Uri imageUri;

    @BindView(id = com.mm.android.qcw1000.R.id.device_settings_video_flip_icon, key = "devSettingPicRotation")
    private PartialLoadView videoFlipIcon;

    @BindView(id = com.mm.android.qcw1000.R.id.device_settings_video_flip_layout)
    private View videoFlipLayout;

    @BindView(id = com.mm.android.qcw1000.R.id.device_settings_white_light_setting)
    private TextView whiteLightSettingText;

    @BindView(id = com.mm.android.qcw1000.R.id.device_settings_wifi_info)
    TextView wifiInfoText;
    /**
     * Stays null when setup finds no device. refreshOnResume and onMessageEvent check for null,
     * but the other view callbacks expect setup to have succeeded.
     */
    private SettingPresenter presenter;

    @BindView(id = com.mm.android.qcw1000.R.id.device_settings_local_videos_plan)
    private TextView localVideosPlanText;

    /**
     * Online flag from CommonHelper.isDeviceOnline, taken once at setup. It stays false for shared
     * non-type-G devices, because that branch never sets it. refreshOnResume uses it to decide
     * whether to query cloud upgrade support.
     */
    private boolean hasFeature = false;

    @BindView(id = com.mm.android.qcw1000.R.id.device_settings_scrollview)
    private ScrollView scrollView;

    @BindView(id = com.mm.android.qcw1000.R.id.device_settings_intelligent_tracking)
    private ImageView intelligentTrackingIcon;

    @BindView(id = com.mm.android.qcw1000.R.id.device_settings_intelligent_tracking_layout)
    private RelativeLayout intelligentTrackingLayout;

    @BindView(id = com.mm.android.qcw1000.R.id.device_settings_info_cover_shared)
    private LinearLayout infoCoverLayout;

    @BindView(id = com.mm.android.qcw1000.R.id.device_settings_info_cover_img_shared)
    private MLImageView infoCoverImage;

    @BindView(id = com.mm.android.qcw1000.R.id.device_settings_info_name_tx_shared)
    private TextView infoNameText;

    @BindView(id = com.mm.android.qcw1000.R.id.device_settings_info_serial_sn_img_shared)
    private ImageView infoSerialSnIcon;

    @BindView(id = com.mm.android.qcw1000.R.id.device_settings_info_serial_sn_tx_shared)
    private TextView infoSerialSnText;

    @BindView(id = com.mm.android.qcw1000.R.id.device_settings_info_device_name_shared)
    private LinearLayout infoDeviceNameLayout;

    @BindView(id = com.mm.android.qcw1000.R.id.device_settings_cover_name_img)
    MLImageView coverNameImage;

    /**
     * Runs once from onCreate. It resolves the device, then takes one of three paths: the
     * read-only shared layout, the type-G path split by channel, or the normal path split by
     * online state. Each path shows, hides and wires rows. Setup runs in order, so later steps may
     * override visibility set by earlier ones within the same path.
     */
    private void setupDeviceSettings() {
        // The cache is opened before the device check, so stateStore exists even when setup stops
        // early.
        stateStore = CacheManager.getCache("deviceSettings", new CacheConfig().setPersistent(true));
        deviceSn = getIntent().getStringExtra("devSN");
        device = DeviceManager.getInstance().getDeviceBySN(deviceSn);
        // An unknown serial stops setup here. The presenter stays null and no listeners are set,
        // so the screen keeps its layout defaults.
        if (device == null) {
            return;
        }

        shareDialog = new DevCodePopup();
        cacheDir = StorageUtils.getCoverDir();

        commonTitle.setTitleText(getResources().getString(com.mm.android.qcw1000.R.string.device_settings_title));

        deviceNameText.setText(device.getDeviceName());
        // The presenter gets channel 0 by default. Only the type-G path changes it to the value
        // from the intent.
        presenter = new SettingPresenter(this, this, device);
        presenter.setChannelNum(0);
        // The presenter is the click listener for the title and almost every row, so any new row
        // wired here must also be handled in SettingPresenter.
        commonTitle.setLeftListener(presenter);

        coverNameLayout.setOnClickListener(presenter);
        shareLayout.setOnClickListener(presenter);
        deleteDevButton.setOnClickListener(presenter);
        // Runs while channelNum is still 0. The type-G path reloads the cover once the real
        // channel is known.
        loadCoverImage(device);

        // Shared devices get the read-only layout unless they are type G. Shared type-G devices go
        // on to the else branch, which chooses by channel.
        if (device.getIsShared() == 1 && !CommonHelper.isDeviceTypeG(device)) {
            showSharedLayout();
        } else {
            hasFeature = CommonHelper.isDeviceOnline(device);
            // A type-D device is woken before the later queries in this method reach it.
            if (CommonHelper.isDeviceTypeD(device)) {
                presenter.wakeUpDevice();
            }
            if (CommonHelper.isDeviceTypeG(device)) {
                // -1 is both the default for a missing extra and the device-level view.
                channelNum = getIntent().getIntExtra("channelNum", -1);
                presenter.setChannelNum(channelNum);
                storageSafeText.setText(com.mm.android.qcw1000.R.string.device_settings_video_encrypt);
                // Every row is hidden first, and only the rows that fit the owner, channel and
                // online case below are shown again.
                hideAllItems();
                // Reloads the cover now that channelNum is set. For serial "ABC", channel 3 gives
                // "ABC_3.jpg", while -1 gives "ABC.jpg".
                loadCoverImage(device);
                if (device.getIsShared() != 1) {
                    // At device level, only an online device shows storage safety, cloud upgrade,
                    // time zone and share. Offline it keeps just the cover, name and delete rows.
                    if (channelNum == -1) {
                        if (hasFeature) {
                            storageSafeText.setVisibility(View.VISIBLE);
                            cloudUpgradeLayout.setVisibility(View.VISIBLE);
                            timeZoneConfigText.setVisibility(View.VISIBLE);
                            shareLayout.setVisibility(View.VISIBLE);
                            storageSafeText.setOnClickListener(presenter);
                            cloudUpgradeLayout.setOnClickListener(presenter);
                            timeZoneConfigText.setOnClickListener(presenter);
                        }
                    } else {
                        // In the channel view, the title row shows the channel name from
                        // ChannelManager instead of the device name.
                        deviceNameText.setText(ChannelManager.getInstance().getChannelName(deviceSn, channelNum));
                        // An offline channel keeps only its name. An online one shows alarm,
                        // storage and flip rows, then asks the presenter for that channel's video
                        // options.
                        if (CommonHelper.isChannelOnline(device, channelNum)) {
                            sectionConfigText.setVisibility(View.GONE);
                            alarmMessageText.setVisibility(View.VISIBLE);
                            storageStateText.setVisibility(View.VISIBLE);
                            if (device.getDeviceType() == AppConstant.DEVICE_TYPE_NO_FLIP) {
                                videoFlipLayout.setVisibility(View.GONE);
                            } else {
                                videoFlipLayout.setVisibility(View.VISIBLE);
                            }
                            alarmMessageText.setOnClickListener(presenter);
                            storageStateText.setOnClickListener(presenter);
                            videoFlipIcon.setOnClickListener(presenter);
                            presenter.queryVideoOptions(channelNum);
                        }
                    }
                } else if (channelNum == -1) {
                    showSharedLayout();
                } else {
                    deleteDevButton.setVisibility(View.GONE);
                    deviceNameText.setText(ChannelManager.getInstance().getChannelName(deviceSn, channelNum));
                }
            } else {
                if (device.getDeviceType() == AppConstant.DEVICE_TYPE_DOORBELL) {
                    doorbellChimeBoxText.setVisibility(View.VISIBLE);
                }
                if (CommonHelper.isDeviceTypeH(device)) {
                    connectBellText.setVisibility(View.VISIBLE);
                }
                // These three rows get their listener whether or not the device is online. Their
                // visibility is decided elsewhere.
                breathingLightIcon.setOnClickListener(presenter);
                wifiInfoText.setOnClickListener(presenter);
                connectBellText.setOnClickListener(presenter);
                // Online path. Offline devices drop to the else branch at the end, which hides
                // every row that needs the device.
                if (hasFeature) {
                    if (CommonHelper.isDeviceTypeD(device)) {
                        videoFlipLayout.setVisibility(View.GONE);
                    } else if (device.getDeviceType() == AppConstant.DEVICE_TYPE_NO_FLIP) {
                        videoFlipLayout.setVisibility(View.GONE);
                    } else {
                        videoFlipLayout.setVisibility(View.VISIBLE);
                    }
                    // With several channels, the flip and tracking rows become navigation rows
                    // that show a next arrow. The flip spinner is stopped because no single state
                    // is queried.
                    if (device.getChannelCount() > 1) {
                        videoFlipLayout.setOnClickListener(presenter);
                        videoFlipIcon.setBackgroundResource(com.mm.android.qcw1000.R.drawable.common_body_list_next_selector);
                        hideVideoFlipLoading();
                        intelligentTrackingLayout.setOnClickListener(presenter);
                        intelligentTrackingIcon.setImageResource(com.mm.android.qcw1000.R.drawable.common_body_list_next_selector);
                    } else {
                        // With one channel, the flip icon toggles in place. The tracking row
                        // navigates when channelNum, which is 0 here, has the "ZoomFocus" ability;
                        // otherwise its icon toggles in place.
                        videoFlipIcon.setOnClickListener(presenter);
                        if (CommonHelper.hasAbility(device, ChannelManager.getInstance().getChannel(deviceSn, channelNum), "ZoomFocus")) {
                            intelligentTrackingLayout.setOnClickListener(presenter);
                            intelligentTrackingIcon.setImageResource(com.mm.android.qcw1000.R.drawable.common_body_list_next_selector);
                        } else {
                            intelligentTrackingIcon.setOnClickListener(presenter);
                        }
                    }
                    alarmMessageText.setOnClickListener(presenter);
                    sectionConfigText.setOnClickListener(presenter);
                    storageSafeText.setOnClickListener(presenter);
                    rebootDevButton.setOnClickListener(presenter);
                    cloudUpgradeLayout.setOnClickListener(presenter);
                    storageStateText.setOnClickListener(presenter);
                    vtoMotionDetectText.setOnClickListener(presenter);
                    pirTestText.setOnClickListener(presenter);
                    timeZoneConfigText.setOnClickListener(presenter);
                    collectLogButton.setOnClickListener(presenter);
                    audibleVisualIcon.setOnClickListener(presenter);
                    doorbellChimeBoxText.setOnClickListener(presenter);
                    if (device.getDeviceType() == AppConstant.DEVICE_TYPE_CHANNEL_CONFIG) {
                        goToResolutionText.setVisibility(View.VISIBLE);
                    } else {
                        goToResolutionText.setVisibility(View.GONE);
                    }

                    // Opens ChannelConfigActivity for the same serial. This row is visible only
                    // for DEVICE_TYPE_CHANNEL_CONFIG.
                    goToResolutionText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("devSN", device.getSN());
                            Intent intent = new Intent(SettingActivity.this, ChannelConfigActivity.class);
                            intent.putExtras(bundle);
                            SettingActivity.this.startActivity(intent);
                        }
                    });

                    // Storage safety and time zone are shown only when
                    // CommonHelper.isDevicePlatformAtLeast1 accepts the device.
                    if (!CommonHelper.isDevicePlatformAtLeast1(device)) {
                        storageSafeText.setVisibility(View.GONE);
                        timeZoneConfigText.setVisibility(View.GONE);
                    } else {
                        storageSafeText.setVisibility(View.VISIBLE);
                        timeZoneConfigText.setVisibility(View.VISIBLE);
                    }

                    if (CommonHelper.hasWhiteLight(device)) {
                        whiteLightSettingText.setVisibility(View.VISIBLE);
                        whiteLightSettingText.setOnClickListener(presenter);
                    }

                    // Sets breathing light and tracking rows from AccountPrefs, then asks the
                    // presenter for capabilities.
                    refreshChannelStatus();
                    // On platform 2 the storage safety row is relabelled as user video encryption.
                    if (CommonHelper.isDevicePlatform2(device)) {
                        storageSafeText.setText(com.mm.android.qcw1000.R.string.device_settings_user_video_encryption);
                        collectLogLayout.setVisibility(View.GONE);
                    } else {
                        collectLogLayout.setVisibility(View.GONE);
                    }

                    if (CommonHelper.hasLocalRecordAbility(device)) {
                        localVideosPlanText.setVisibility(View.VISIBLE);
                        localVideosPlanText.setOnClickListener(presenter);
                    } else {
                        localVideosPlanText.setVisibility(View.GONE);
                    }

                    // Single channel: the cached flip state is shown under a spinner while channel
                    // 0 is queried. setVideoFlipState and hideVideoFlipLoading then replace it.
                    // The cast holds because this class only stores Boolean values under that key.
                    if (device.getChannelCount() <= 1) {
                        videoFlipIcon.startLoading();
                        Object objState = stateStore.get("videoFlipState");
                        boolean enable = false;
                        if (objState != null) {
                            enable = ((Boolean) objState).booleanValue();
                        }
                        videoFlipIcon.setSelected(enable);
                        presenter.queryVideoOptions(0);
                    }
                    // Type D and type H show VTO motion detect in place of section config.
                    if (CommonHelper.isDeviceTypeD(device) || CommonHelper.isDeviceTypeH(device)) {
                        sectionConfigText.setVisibility(View.GONE);
                        vtoMotionDetectText.setVisibility(View.VISIBLE);
                    } else {
                        sectionConfigText.setVisibility(View.VISIBLE);
                        vtoMotionDetectText.setVisibility(View.GONE);
                    }

                    // The alarm bell row exists only for devices with the AGW ability that have a
                    // linked "alarmbell" entry.
                    if (CommonHelper.hasAgwAbility(device)) {
                        setupAlarmBell();
                    }
                } else {
                    // Offline path: rows that need a live device are hidden, and Wi-Fi info stays
                    // visible except for type D.
                    sectionConfigText.setVisibility(View.GONE);
                    storageStateText.setVisibility(View.GONE);
                    storageSafeText.setVisibility(View.GONE);
                    cloudUpgradeLayout.setVisibility(View.GONE);
                    rebootDevButton.setVisibility(View.GONE);
                    wifiInfoText.setVisibility(CommonHelper.isDeviceTypeD(device) ? View.GONE : View.VISIBLE);
                    vtoMotionDetectText.setVisibility(View.GONE);
                    pirTestText.setVisibility(View.GONE);
                    timeZoneConfigText.setVisibility(View.GONE);
                    videoFlipLayout.setVisibility(View.GONE);
                    alarmMessageText.setVisibility(View.GONE);
                    intelligentTrackingLayout.setVisibility(View.GONE);
                    // -1 is MATCH_PARENT for width. The height is 48 dp and the top margin 25 dp,
                    // both converted to pixels for this screen.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, ClickUtil.dp2px(getApplicationContext(), 48.0F));
                    layoutParams.setMargins(0, ClickUtil.dp2px(getApplicationContext(), 25.0F), 0, 0);
                    shareLayout.setLayoutParams(layoutParams);
                    localVideosPlanText.setVisibility(View.GONE);
                    breathingLightLayout.setVisibility(View.GONE);
                    doorbellChimeBoxText.setVisibility(View.GONE);
                    goToResolutionText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Reads the linked access points for this serial. A null or empty list leaves the alarm row
     * hidden.
     */
    private void setupAlarmBell() {
        List<ApInfo> apInfoList = ApInfoManager.getInstance().getApInfos(deviceSn);
        if (apInfoList == null || apInfoList.size() == 0) {
            return;
        }
        for (ApInfo info : apInfoList) {
            // A null type is skipped before equals is called. The first "alarmbell" entry shows
            // the row, restores the cached state under a spinner, asks the presenter for the
            // "sound-light" mode and returns, so only one query is sent.
            if (info.getApType() != null && info.getApType().equals("alarmbell")) {
                audibleVisualAlarmLayout.setVisibility(View.VISIBLE);
                audibleVisualIcon.startLoading();
                Object objState = stateStore.get("soundLightState");
                boolean enable = false;
                if (objState != null) {
                    enable = ((Boolean) objState).booleanValue();
                }
                audibleVisualIcon.setSelected(enable);
                presenter.updateLightMode(deviceSn, "", "sound-light");
                return;
            }
        }
    }

    /**
     * Used only by the type-G path before it shows rows again. deleteDevButton and the cover and
     * name rows are not touched, so they stay visible.
     */
    private void hideAllItems() {
        sectionConfigText.setVisibility(View.GONE);
        storageStateText.setVisibility(View.GONE);
        rebootDevButton.setVisibility(View.GONE);
        wifiInfoText.setVisibility(View.GONE);
        vtoMotionDetectText.setVisibility(View.GONE);
        pirTestText.setVisibility(View.GONE);
        videoFlipLayout.setVisibility(View.GONE);
        alarmMessageText.setVisibility(View.GONE);
        intelligentTrackingLayout.setVisibility(View.GONE);
        storageSafeText.setVisibility(View.GONE);
        cloudUpgradeLayout.setVisibility(View.GONE);
        timeZoneConfigText.setVisibility(View.GONE);
        shareLayout.setVisibility(View.GONE);
        localVideosPlanText.setVisibility(View.GONE);
        breathingLightLayout.setVisibility(View.GONE);
        connectBellText.setVisibility(View.GONE);
    }

    /**
     * Swaps the normal scroll view for the shared one. Cover and name are made unclickable, so a
     * shared user can only delete the share or tap the serial icon, and both taps go to the
     * presenter.
     */
    private void showSharedLayout() {
        scrollView.setVisibility(View.GONE);
        sharedScrollView.setVisibility(View.VISIBLE);
        infoCoverLayout.setClickable(false);
        infoDeviceNameLayout.setClickable(false);
        infoNameText.setText(device.getDeviceName());
        infoSerialSnText.setText(deviceSn);
        deleteSharedDevButton.setOnClickListener(presenter);
        infoSerialSnIcon.setOnClickListener(presenter);
    }

    /**
     * Breathing light and smart-track support come from flags cached in AccountPrefs by serial, so
     * they can show before the capability replies arrive.
     */
    private void refreshChannelStatus() {
        if (AccountPrefs.isBreathingLightSupported(deviceSn)) {
            breathingLightLayout.setVisibility(View.VISIBLE);
            breathingLightIcon.setSelected(AccountPrefs.isBreathingLightOn(deviceSn));
        } else {
            breathingLightLayout.setVisibility(View.GONE);
        }
        int channelCount = device.getChannelCount();
        // With several channels, the row is shown if any channel supports tracking. Its selected
        // state is not set, because it acts as a navigation row. This branch never hides it.
        if (channelCount > 1) {
            for (int i = 0; i < channelCount; i++) {
                if (AccountPrefs.isSmartTrackSupported(deviceSn, i)) {
                    intelligentTrackingLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (AccountPrefs.isSmartTrackSupported(deviceSn, 0)) {
            intelligentTrackingLayout.setVisibility(View.VISIBLE);
            intelligentTrackingIcon.setSelected(AccountPrefs.isSmartTrackEnabled(deviceSn, 0));
        } else {
            intelligentTrackingLayout.setVisibility(View.GONE);
        }
        // Platform-2 devices also get a device-level capability request. Every path here sends the
        // channel-level request.
        if (CommonHelper.isDevicePlatform2(device)) {
            presenter.requestCapability("deviceLevel");
        }
        presenter.requestCapability("channelLevel");
    }

    /**
     * Runs on every resume, including the first one right after onCreate, so the presenter refresh
     * also covers the initial load.
     */
    private void refreshOnResume() {
        // No presenter when the device was not found (setup returned early).
        if (presenter == null) {
            return;
        }
        presenter.refresh();
        // Only an owned online device is asked about cloud upgrades. The icon and text are cleared
        // first, so a stale result is not shown before showCloudUpgradeState answers.
        if (hasFeature && device.getIsShared() != 1) {
            cloudUpgradeIcon.setVisibility(View.GONE);
            cloudUpgradeStateText.setText("");
            presenter.loadCloudUpgradeSupport();
        }
    }

    /**
     * Called for two action codes; any other code does nothing. Type-G devices pass channelNum
     * along. Code 205 doubles as the request code that onActivityResult checks.
     */
    @Override
    public void handleDeviceAction(Context context, int actionType) {
        switch (actionType) {
            case 203:
                if (CommonHelper.isDeviceTypeG(device)) {
                    CommonHelper.gotoSectionConfigWithChannel(this, deviceSn, channelNum);
                    return;
                } else {
                    CommonHelper.gotoBellSetting(this, deviceSn);
                    return;
                }
            case 205:
                if (CommonHelper.isDeviceTypeG(device)) {
                    CommonHelper.gotoDeviceInfoForResult(this, deviceSn, channelNum, 205);
                    return;
                } else {
                    CommonHelper.gotoDeviceInfo(this, deviceSn, 205);
                    return;
                }
            default:
                break;
        }
    }

    /**
     * Both cover views are reset to the default image first, so a missing or unreadable file
     * leaves the default. The file is looked up under StorageUtils.getCoverDir().
     */
    public void loadCoverImage(Device dev) {
        coverNameImage.setImageResource(com.mm.android.qcw1000.R.drawable.default_bg);
        infoCoverImage.setImageResource(com.mm.android.qcw1000.R.drawable.default_bg);

        String coverDirPath = StorageUtils.getCoverDir();
        String fileName;
        // In channel cover mode only a single-channel device has a file: serial "ABC" gives
        // "ABC_0.jpg". With more or fewer channels, the method returns with the default image.
        if (dev.getDevCoverMode() == com.mm.android.easy4ip.share.AppConstant.COVER_MODE_CHANNEL) {
            if (dev.getChannelCount() != 1) {
                return;
            }
            fileName = dev.getSN() + "_0.jpg";
        } else {
            if (CommonHelper.isDeviceTypeG(dev) && channelNum != -1) {
                fileName = dev.getSN() + "_" + channelNum + ".jpg";
            } else {
                fileName = dev.getSN() + ".jpg";
            }
        }

        File coverFile = new File(coverDirPath, fileName);
        String coverPicPath = "";
        // coverPicPath is non-empty only when the file exists. The bitmap is then decoded straight
        // from the file path, and the same Bitmap is set on both views.
        if (coverFile.exists()) {
            coverPicPath = ImageDownloader.Scheme.FILE.wrap(coverFile.getPath());
        }

        if (!TextUtils.isEmpty(coverPicPath)) {
            Bitmap coverBitmap = BitmapUtils.decodeFile(coverFile.getPath());
            coverNameImage.setImageBitmap(coverBitmap);
            infoCoverImage.setImageBitmap(coverBitmap);
        }
    }

    /**
     * Ignored while the activity is finishing. Otherwise the upgrade spinner stops, and either the
     * update icon or the "no update" text is shown.
     */
    @Override
    public void showCloudUpgradeState(boolean hasUpdate) {
        if (!isFinishing()) {
            setUpgradeLoadingVisible(false);
            if (hasUpdate) {
                cloudUpgradeIcon.setVisibility(View.VISIBLE);
                cloudUpgradeStateText.setText("");
            } else {
                cloudUpgradeIcon.setVisibility(View.GONE);
                cloudUpgradeStateText.setText(getResources().getString(com.mm.android.qcw1000.R.string.device_setting_cloud_no_update));
            }
        }
    }

    @Override
    public void showErrorCode(int resId) {
        showToast(resId);
    }

    @Override
    public void updateChannelState(int resId, boolean display) {
        showToast(resId, display);
    }

    /**
     * Calling super is required here: a plain showToast(stringId) would resolve to this same
     * override and recurse.
     */
    @Override
    public void showToast(String stringId) {
        super.showToast(stringId);
    }

    /**
     * Passes the message and resource id to the base toast overload.
     */
    @Override
    public void showSettingDialog(String message, int resId) {
        showToast(message, resId);
    }

    /**
     * Always stores the value under channel 0, the slot refreshChannelStatus reads for
     * single-channel devices on the next setup.
     */
    @Override
    public void setIntelligentTrackingState(String SN, boolean enable) {
        intelligentTrackingIcon.setSelected(enable);
        AccountPrefs.setSmartTrackEnabled(SN, 0, enable);
    }

    @Override
    public void setShareStateText(boolean isShared) {
        if (isShared) {
            shareStateText.setText(getResources().getString(com.mm.android.qcw1000.R.string.device_settings_shared));
        } else {
            shareStateText.setText(getResources().getString(com.mm.android.qcw1000.R.string.common_no));
        }
    }

    /**
     * resId is the id of the button that asked for the dialog. Delete and reboot each build a
     * non-cancelable confirm dialog, and any other id shows nothing.
     */
    @Override
    public void showDeleteDialog(int resId) {
        AlertDialog.Builder del_dialog = new AlertDialog.Builder(this);
        // A one-element array lets the anonymous checkbox listener change the flag that the delete
        // listener later reads. A plain local would have to be final.
        final boolean[] isDelCloudCheck = new boolean[]{false};
        del_dialog.setCancelable(false);
        switch (resId) {
            case com.mm.android.qcw1000.R.id.device_settings_delete_dev:
                // The title is chosen in order: type-G device level first, then an AGW-capable
                // device, then the generic confirm text.
                if (CommonHelper.isDeviceTypeG(device) && channelNum == -1) {
                    del_dialog.setTitle(com.mm.android.qcw1000.R.string.device_settings_delete_hub);
                } else if (CommonHelper.hasAgwAbility(device)) {
                    del_dialog.setTitle(com.mm.android.qcw1000.R.string.device_settings_delete_gateway_device);
                } else {
                    del_dialog.setTitle(getResources().getString(com.mm.android.qcw1000.R.string.device_settings_delete_device_confirm));
                }
                del_dialog.setPositiveButton(getResources().getString(com.mm.android.qcw1000.R.string.common_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.deleteDevice(isDelCloudCheck[0]);
                    }
                }).setNegativeButton(getResources().getString(com.mm.android.qcw1000.R.string.common_cancel), null);
                // The delete-cloud-video checkbox is offered except for a type-G channel. In that
                // case the flag stays false, and deleteDevice always gets false.
                if (!CommonHelper.isDeviceTypeG(device) || channelNum == -1) {
                    del_dialog.setMultiChoiceItems(new String[]{getResources().getString(com.mm.android.qcw1000.R.string.device_settings_delete_cloud_video)}, new boolean[]{false}, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            isDelCloudCheck[0] = isChecked;
                        }
                    });
                }
                del_dialog.create().show();
                break;
            case com.mm.android.qcw1000.R.id.device_settings_reboot_dev:
                // Reboot asks first too, then runs the presenter's reboot (online devices only).
                del_dialog.setTitle(com.mm.android.qcw1000.R.string.device_settings_reboot_confirm)
                        .setPositiveButton(getResources().getString(com.mm.android.qcw1000.R.string.common_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                presenter.rebootDevice();
                            }
                        }).setNegativeButton(getResources().getString(com.mm.android.qcw1000.R.string.common_cancel), null);
                del_dialog.create().show();
                break;
            default:
                break;
        }
    }

    @Override
    public void showConfirmDialog(String msg) {
        // The presenter acts as the dialog's button listener, so it handles both confirm and
        // cancel.
        showConfirmDialog(this, getResources().getString(com.mm.android.qcw1000.R.string.common_cancel), getResources().getString(com.mm.android.qcw1000.R.string.common_confirm), msg, presenter);
    }

    @Override
    public void setBreathingLightState(String SN, boolean resId) {
        // Stored in AccountPrefs so refreshChannelStatus restores the same state when the screen
        // is next set up.
        AccountPrefs.setBreathingLightOn(SN, resId);
        breathingLightIcon.setSelected(resId);
    }

    @Override
    public void setIntelligentTrackingVisible(boolean resId) {
        intelligentTrackingLayout.setVisibility(resId ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setBreathingLightVisible(boolean resId) {
        breathingLightLayout.setVisibility(resId ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setCollectLogState(boolean resId) {
        collectLogButton.setSelected(resId);
    }

    @Override
    public void setAlarmBellState(final boolean enabled) {
        // Writes go to the cache first, then to each linked "alarmbell" entry's stored status
        // ("on" or "off"). "alarmbell".equals keeps a null type from throwing.
        stateStore.put("soundLightState", Boolean.valueOf(enabled));
        List<ApInfo> apInfoList = ApInfoManager.getInstance().getApInfos(deviceSn);
        if (apInfoList != null && apInfoList.size() > 0) {
            for (ApInfo info : apInfoList) {
                if ("alarmbell".equals(info.getApType())) {
                    ApInfoManager.getInstance().updateApStatus(deviceSn, info.getApSn(), enabled ? "on" : "off");
                }
            }
        }
        // The view change goes through runOnUiThread, so a callback on a background thread is
        // handled. On the main thread it runs at once. The cache and database writes happen on the
        // calling thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                audibleVisualIcon.setSelected(enabled);
            }
        });
    }

    @Override
    public void setUpgradeLoadingVisible(boolean resId) {
        upgradeProgressBar.setVisibility(resId ? View.VISIBLE : View.GONE);
    }

    @Override
    public void reloadSettings() {
        // Only dismisses the progress dialog. The rows are not rebuilt.
        dismissProgressDialog();
    }

    @Override
    public void setVideoFlipState(final boolean enable) {
        // The cached value becomes the initial flip state shown on the next setup of a
        // single-channel device.
        stateStore.put("videoFlipState", Boolean.valueOf(enable));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoFlipIcon.setSelected(enable);
            }
        });
    }

    @Override
    public void onEmptyEvent() {
    }

    @Override
    public boolean isVideoFlipSelected() {
        // Exposes the toggle's current state, so a caller can derive the state to request next.
        return videoFlipIcon.isSelected();
    }

    @Override
    public void hideVideoFlipLoading() {
        videoFlipIcon.stopLoading();
    }

    @Override
    public void hideAudibleVisualLoading() {
        audibleVisualIcon.stopLoading();
    }

    @Override
    public boolean isAudibleVisualSelected() {
        return audibleVisualIcon.isSelected();
    }

    /**
     * With 2 or more back-stack entries, only the top one is popped. With exactly 1, it is popped
     * and the activity finishes. With 0, the activity just finishes.
     */
    @Override
    public void handleBack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
        } else if (fragmentManager.getBackStackEntryCount() == 1) {
            fragmentManager.popBackStack();
            finish();
        } else if (fragmentManager.getBackStackEntryCount() == 0) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // A picked image, if the result carries a URI, is passed to CommonHelper.cropImage.
            // The crop's URI is kept in imageUri.
            case 142:
                if (data != null && data.getData() != null) {
                    imageUri = CommonHelper.cropImage(this, data.getData(), true, false);
                }
                break;
            case 205:
                // After the device-info screen, the device level (or any non-type-G device) is
                // reloaded from DeviceManager to refresh its name and cover. A type-G device level
                // also posts a "HubDeviceName" SettingChangedEvent with the new name.
                if (!CommonHelper.isDeviceTypeG(device) || channelNum == -1) {
                    Device dev = DeviceManager.getInstance().getDeviceBySN(deviceSn);
                    if (dev != null) {
                        deviceNameText.setText(dev.getDeviceName() == null ? "" : dev.getDeviceName());
                        loadCoverImage(dev);
                        if (CommonHelper.isDeviceTypeG(device)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("deviceName", dev.getDeviceName());
                            SettingChangedEvent event = new SettingChangedEvent(bundle);
                            event.setType("HubDeviceName");
                            EventBus.getDefault().post(event);
                        }
                        break;
                    }
                    // Reached when the device is no longer found. This return skips
                    // super.onActivityResult, unlike every other path.
                    return;
                }
                // In a type-G channel view only the channel name is refreshed, from
                // ChannelManager.
                deviceNameText.setText(ChannelManager.getInstance().getChannelName(deviceSn, channelNum));
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. setupDeviceSettings, which uses the @BindView
        // fields, runs only after super.onCreate returns.
        setContentView(com.mm.android.qcw1000.R.layout.device_settings);
        super.onCreate(savedInstanceState);
        setupDeviceSettings();
    }

    /**
     * The base handler runs first. Only the password-change code reloads the device, and the fresh
     * Device is passed to the presenter so both hold the same object. An unknown serial keeps the
     * old one.
     */
    @Override
    public void onMessageEvent(CoverChangedEvent event) {
        super.onMessageEvent(event);
        if ("modifyDevicePasswordSuccess".equals(event.getCode())) {
            Device dev = DeviceManager.getInstance().getDeviceBySN(deviceSn);
            if (dev != null) {
                device = dev;
                if (presenter != null) {
                    presenter.setDevice(device);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after the base onResume, so every return to this screen queries the presenter
        // again.
        refreshOnResume();
    }
}
