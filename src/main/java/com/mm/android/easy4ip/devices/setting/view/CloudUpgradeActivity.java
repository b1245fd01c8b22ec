/*
 * Shows a firmware upgrade page for a device, for one channel of a device, or for an AP of a
 * device, and then tracks the upgrade. initFromIntent picks the mode. An "apSN" extra selects AP
 * mode with CloudUpgradePresenter2; without it, a CloudUpgradePresenter drives device and channel
 * upgrades. Devices outside platform 2 upgrade through UpgradeManager, with this activity as the
 * listener. Reports from onPrgress, onUpgradeStatus, onError and onMessageEvent are turned into
 * handler messages (1 progress, 2 failure, 3 success), so views change only inside handleMessage.
 * upgradeFinished blocks later reports once success is shown, and onDestroy stops polling.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.common.baseclass.CoverChangedEvent;
import com.mm.android.common.utils.Analytics;
import com.mm.android.common.title.CommonTitle;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.easy4ip.devices.setting.presenter.CloudUpgradePresenter;
import com.mm.android.easy4ip.devices.setting.presenter.CloudUpgradePresenter2;
import com.mm.android.easy4ip.devices.setting.settingevent.SettingChangedEvent;
import com.mm.android.easy4ip.devices.setting.view.contract.CloudUpgradeView;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.logic.buss.device.upgrade.UpgradeManager;
import com.mm.android.logic.db.ApInfo;
import com.mm.android.logic.db.ApInfoManager;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.logic.params.DeviceVersion;
import com.mm.android.logic.utility.TimeUtil;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageType;
import com.mm.android.mobilecommon.entity.things.UpgradeInfo;
import com.mm.android.mobilecommon.utils.NetworkUtils;
import com.mm.android.qcw1000.R;
import com.mm.easy4IpApi.IAppListener;
import com.mm.easy4ip.dhcommonlib.codec.StringDecoder;

public class CloudUpgradeActivity extends BaseActivity implements CloudUpgradeView, IAppListener {
    /**
     * Step numbers that onPrgress receives: 1 download, 2 upgrade, 3 reboot. STEP_UPGRADE is also
     * the limit above which onPrgress reports success.
     */
    public static final int STEP_DOWNLOAD = 1;
    public static final int STEP_UPGRADE = 2;
    public static final int STEP_REBOOT = 3;
    /**
     * 设备待机中
     */
    public static final String STATUS_IDLE = "idle";
    /**
     * 设备下载中
     */
    public static final String STATUS_DOWNLOADING = "downloading";
    /**
     * 设备升级中
     */
    public static final String STATUS_UPGRADING = "upgrading";
    @BindView(id = com.facebook.R.id.title)
    private CommonTitle titleView;
    @BindView(id = R.id.device_name_text)
    private TextView deviceNameText;
    @BindView(id = R.id.current_version)
    private TextView currentVersionText;
    @BindView(id = R.id.latest_version)
    private TextView latestVersionText;
    @BindView(id = R.id.upgrage_description)
    private TextView descriptionText;
    @BindView(id = R.id.upgrade_msg)
    private TextView upgradeMsgText;
    @BindView(id = R.id.progress_panel)
    private View progressPanel;
    @BindView(id = R.id.progressbar)
    private ProgressBar progressBar;
    @BindView(id = R.id.progress_text)
    private TextView progressText;
    @BindView(id = R.id.upgrade)
    private TextView upgradeButton;
    @BindView(id = R.id.cloud_upgrade_content)
    private ScrollView contentScroll;
    /**
     * Message 1 puts obj on the progress label and arg2 on the bar. Message 2 shows the upgrade
     * button again, hides the panel and shows a failure tip using obj as an Integer error id.
     * Message 3 marks the upgrade finished, shows the new version and replaces the content with
     * the success text.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String progress = (String) msg.obj;
                    progressText.setText(progress);
                    progressBar.setProgress(msg.arg2);
                    break;
                case 2:
                    upgradeButton.setVisibility(View.VISIBLE);
                    progressPanel.setVisibility(View.GONE);
                    CloudUpgradeActivity.this.showErrorTip(R.string.device_settings_cloud_upgrade_faild, (Integer) msg.obj);
                    break;
                case 3:
                    upgradeFinished = true;
                    // AP mode takes the new version from upgradeInfo; the other modes take it from
                    // deviceVersion.
                    if (upgradeMode == MODE_AP) {
                        currentVersionText.setText(upgradeInfo.getUpgradeVersion());
                    } else {
                        currentVersionText.setText(deviceVersion.getUpgradeVersion());
                    }
                    contentScroll.setVisibility(View.GONE);
                    progressPanel.setVisibility(View.GONE);
                    upgradeMsgText.setVisibility(View.VISIBLE);
                    upgradeMsgText.setText(R.string.device_settings_cloud_upgrade_success);

            }
        }
    };
    /**
     * Values of the "upgradeStatus" extra that initFromIntent checks for a device upgrade already
     * running. They resume it through startUpgrade and onPrgress.
     */
    private static final String STATE_DOWNLOAD = "download";
    private static final String STATE_UPGRADE = "upgrade";
    private static final String STATE_REBOOT = "reboot";
    private static final String STATE_COMPLETE = "complete";
    private CloudUpgradePresenter upgradePresenter;
    private boolean upgradeFinished;
    private DeviceVersion deviceVersion;
    private Device device;
    private String channelSN;

    /**
     * upgradeMode starts as MODE_DEVICE and becomes MODE_AP only when the intent carries "apSN".
     * stopUpgradeTask, startUpgrade, confirmCancel and message 3 branch on this value.
     */
    private static int MODE_DEVICE = 0;     //设备升级
    private static int MODE_CLOUD = 1;
    private static int MODE_AP = 2;          // ap升级
    private int upgradeMode = MODE_DEVICE;

    /**
     * Looks up the AP by devSN and apSN. If no AP is found, the page keeps its empty texts and the
     * buttons get no listener. The UpgradeInfo comes from the "deviecVersion" extra.
     */
    private void loadApInfo(String apSN) {
        ApInfo apInfo = ApInfoManager.getInstance().getApInfo(devSN, apSN);
        if (apInfo != null) {
            deviceNameText.setText(apInfo.getApName());
            apPresenter = new CloudUpgradePresenter2(this, devSN, apSN);
            titleView.setLeftListener(apPresenter);
            upgradeButton.setOnClickListener(apPresenter);
            upgradeInfo = (UpgradeInfo) this.getIntent().getSerializableExtra("deviecVersion");
            showUpgradeInfo();

            String upgradeStatus = this.getIntent().getExtras().getString("upgradeStatus");
            String upgradePrgress = this.getIntent().getExtras().getString("upgradePercent");
            // These literals equal STATUS_DOWNLOADING and STATUS_UPGRADING. Any other status, or
            // none, leaves the upgrade button in place.
            boolean isUpgrading = upgradeStatus != null && ("downloading".equals(upgradeStatus) || "upgrading".equals(upgradeStatus));
            if (isUpgrading) {
                //检测到本实例正在升级
                Analytics.onEvent(CloudUpgradeActivity.this, "devSettingClickDevUpgrade");
                upgradeFinished = false;
                upgradeButton.setVisibility(View.GONE);
                progressPanel.setVisibility(View.VISIBLE);
                // Polling starts before the stored percent is shown. The stored percent gives the
                // bar a value at once, without waiting for the first poll.
                apPresenter.startPolling();
                if (!TextUtils.isEmpty(upgradePrgress)) {
                    // Example: status "downloading" with percent "40" gives message 1: the
                    // download label followed by "40%", with the bar at 40. onUpgradeStatus parses
                    // the percent with Integer.parseInt, so it must be numeric.
                    onUpgradeStatus("", upgradeStatus, upgradePrgress);
                }
            }
        }

    }

    private UpgradeInfo upgradeInfo;
    private CloudUpgradePresenter2 apPresenter;
    private String devSN;

    /**
     * Returns early when there are no extras or devSN is empty. In that case no presenter exists
     * and the texts stay as the layout has them.
     */
    private void initFromIntent() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            devSN = bundle.getString("devSN");
            if (TextUtils.isEmpty(devSN)) {
                return;
            }

            device = DeviceManager.getInstance().getDeviceBySN(devSN);

            String apSN = bundle.getString("apSN");
            // A non-null apSN selects AP mode even when it is empty. The empty case returns before
            // loadApInfo, so apPresenter stays null.
            if (apSN != null) {
                upgradeMode = MODE_AP;
                if (TextUtils.isEmpty(apSN)) {
                    return;
                }
                loadApInfo(apSN);
            } else {
                upgradePresenter = new CloudUpgradePresenter(this, device);

                channelSN = this.getIntent().getExtras().getString("channelSN");
                // For a type-D device's channel, the version is requested with queryChannelVersion
                // behind a wait dialog instead of read from the intent. deviceVersion stays null
                // until onDeviceVersion sets it, so showDeviceVersion below changes nothing yet.
                if (CommonHelper.isDeviceTypeD(device) && !TextUtils.isEmpty(channelSN)){
                    showProgressDialog(R.string.common_msg_wait,false);
                    upgradePresenter.queryChannelVersion(channelSN);
                }else{
                    deviceVersion = (DeviceVersion) this.getIntent().getExtras().getSerializable("deviecVersion");
                }

                titleView.setLeftListener(upgradePresenter);
                upgradeButton.setOnClickListener(upgradePresenter);
                if (device != null) {
                    deviceNameText.setText(device.getDeviceName());
                }
                // For such a channel the channel SN replaces the device name set just above.
                if (CommonHelper.isDeviceTypeD(device) && !TextUtils.isEmpty(channelSN)){
                    deviceNameText.setText(channelSN);
                }
                showDeviceVersion();

                String upgradeStatus = this.getIntent().getExtras().getString("upgradeStatus");
                String upgradePrgress = this.getIntent().getExtras().getString("upgradePercent");
                // Resume path for "download", "upgrade" and "reboot": startUpgrade starts the
                // upgrade again, then the stored percent is replayed. For example, "upgrade" with
                // "100" gives onPrgress(2, 100), which reports success. "download" with "30" gives
                // onPrgress(1, 30), which shows 30%. Integer.valueOf throws on a non-numeric
                // percent.
                if (upgradeStatus != null) {
                    if (STATE_DOWNLOAD.equals(upgradeStatus)
                            || STATE_UPGRADE.equals(upgradeStatus)
                            || STATE_REBOOT.equals(upgradeStatus)) {
                        startUpgrade();
                        if (upgradePrgress != null && !"".equals(upgradePrgress)) {
                            int progress = Integer.valueOf(upgradePrgress);
                            int step = 1;
                            if (STATE_DOWNLOAD.equals(upgradeStatus)) {
                                step = STEP_DOWNLOAD;
                            } else if (STATE_UPGRADE.equals(upgradeStatus)) {
                                step = STEP_UPGRADE;
                            } else {
                                step = STEP_REBOOT;
                            }
                            onPrgress(step, progress);
                        }
                    }
                }
                // Second resume path. It applies only to platform-2 devices that are not a channel
                // of a type-D device, with status "downloading" or "upgrading". It polls through
                // startStatusQuery instead of starting again.
                boolean isUpgrade = CommonHelper.isDevicePlatform2(device) && (!CommonHelper.isDeviceTypeD(device) || TextUtils.isEmpty(channelSN))
                        && (upgradeStatus != null && (STATUS_DOWNLOADING.equals(upgradeStatus) || STATUS_UPGRADING
                        .equals(upgradeStatus)));
                if (isUpgrade) {
                    //检测到本实例正在升级
                    Analytics.onEvent(CloudUpgradeActivity.this, "devSettingClickDevUpgrade");
                    upgradeFinished = false;
                    upgradeButton.setVisibility(View.GONE);
                    progressPanel.setVisibility(View.VISIBLE);
                    upgradePresenter.startStatusQuery(20000);
                    if (upgradePrgress != null && !"".equals(upgradePrgress)) {
                        onUpgradeStatus("", upgradeStatus, upgradePrgress);
                    }
                }
            }
        }
    }

    /**
     * Does nothing when no UpgradeInfo extra was given.
     */
    private void showUpgradeInfo() {
        if (upgradeInfo != null) {
            currentVersionText.setText(upgradeInfo.getCurrentVersion());
            latestVersionText.setText(upgradeInfo.getUpgradeVersion());
            // The cloud's canUpgrade decides, as on the accessory's page. Without it there is
            // nothing to install, so the button and description are hidden.
            if (!upgradeInfo.isCanUpgrade()) {
                descriptionText.setVisibility(View.GONE);
                upgradeMsgText.setVisibility(View.VISIBLE);
                upgradeMsgText.setText(R.string.device_settings_cloud_upgrade_no_version);
                upgradeButton.setVisibility(View.GONE);
                contentScroll.setVisibility(View.GONE);
            } else {
                descriptionText.setText(upgradeInfo.getUpgradeDescription());
                upgradeButton.setVisibility(View.VISIBLE);
                contentScroll.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Build strings are compared with String.compareTo. Equal builds give 0, so the page shows the
     * no-new-version text and hides the button and description. A null deviceVersion leaves the
     * page unchanged.
     */
    private void showDeviceVersion() {
        if (deviceVersion != null) {
            currentVersionText.setText(deviceVersion.getSWVersion());
            latestVersionText.setText(deviceVersion.getUpgradeVersion());
            if (deviceVersion.getSoftBuild().compareTo(deviceVersion.getUpgradeBuild()) >= 0) {
                descriptionText.setVisibility(View.GONE);
                upgradeMsgText.setVisibility(View.VISIBLE);
                upgradeMsgText.setText(R.string.device_settings_cloud_upgrade_no_version);
                upgradeButton.setVisibility(View.GONE);
                contentScroll.setVisibility(View.GONE);
            } else {
                // The description is decoded with StringDecoder and read as UTF-8. If either step
                // throws, the raw text is shown instead.
                try {
                    descriptionText.setText(new String(StringDecoder.decode(deviceVersion.getUpgradeDescription()), "utf-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                    descriptionText.setText(deviceVersion.getUpgradeDescription());
                }
                upgradeButton.setVisibility(View.VISIBLE);
                contentScroll.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.device_settings_cloud_upgrade);
        super.onCreate(savedInstanceState);
        initFromIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops polling or status queries so no report arrives after the page is gone.
        stopUpgradeTask();
    }

    /**
     * Stops only the presenter that matches the mode. The null checks cover the early returns in
     * initFromIntent, where no presenter was made.
     */
    private void stopUpgradeTask() {
        if (upgradeMode == MODE_AP) {
            if (apPresenter != null) {
                apPresenter.stopPolling();
            }
        } else {
            if (upgradePresenter != null) {
                upgradePresenter.stopStatusQuery();
            }
        }
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void onStepError(int errorid, int step) {
        showToast(errorid, step);
    }

    /**
     * Stores the version that arrived later, for example from queryChannelVersion. The button is
     * clickable only when hasNewVersion is true, and the texts are redrawn.
     */
    @Override
    public void onDeviceVersion(boolean hasNewVersion, DeviceVersion v) {
        deviceVersion = v;
        setButtonClickable(hasNewVersion);
        showDeviceVersion();
    }

    /**
     * With no network, only a toast is shown and the page stays as it was. Otherwise the panel is
     * reset to 0% with the download label, and the upgrade starts by mode: AP only when the URL is
     * not empty, then platform-2 by channel SN or device SN, and otherwise UpgradeManager.
     * UpgradeManager gets the upgrade build parsed as "yyyy-MM-dd HH:mm:ss" and this activity as
     * listener.
     */
    @Override
    public void startUpgrade() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(R.string.common_network_exception);
            return;
        }
        Analytics.onEvent(this, "devSettingClickDevUpgrade");
        upgradeFinished = false;
        upgradeButton.setVisibility(View.GONE);
        progressPanel.setVisibility(View.VISIBLE);
        progressText.setText(this.getResources().getString(R.string.device_settings_cloud_upgrade_download));
        progressBar.setProgress(0);
        if (upgradeMode == MODE_AP) {
            if (!TextUtils.isEmpty(upgradeInfo.getUpgradeUrl())) {
                apPresenter.startUpgrade(upgradeInfo.getUpgradeUrl());
            }
        } else {
            if (CommonHelper.isDevicePlatform2(device)) {
                if (!TextUtils.isEmpty(channelSN)){
                    upgradePresenter.upgradeChannel(channelSN,deviceVersion.getUpgradeUrl());
                }else{
                    upgradePresenter.upgradeDevice(device.getSN(), deviceVersion.getUpgradeUrl());
                }
            } else {
                UpgradeManager.getInstance().startUpgrade(device, TimeUtil.parseTime(deviceVersion.getUpgradeBuild(), "yyyy-MM-dd HH:mm:ss"), this);
            }
        }
    }

    /**
     * The confirm dialog's listener is the presenter of the current mode, so the answer goes to
     * whichever presenter runs the upgrade.
     */
    @Override
    public void confirmCancel() {
        if (upgradeMode == MODE_AP) {
            showConfirmDialog(this, getString(R.string.common_cancel), getString(R.string.common_confirm),
                    getString(R.string.device_settings_cloud_upgrade_hints), apPresenter);
        } else {
            showConfirmDialog(this, getString(R.string.common_cancel), getString(R.string.common_confirm),
                    getString(R.string.device_settings_cloud_upgrade_hints), upgradePresenter);
        }
    }

    /**
     * The status argument is ignored. Only errorid reaches message 2, and only while success has
     * not been shown.
     */
    @Override
    public void onError(int status, int errorid) {
        if (!upgradeFinished) {
            Message msg = handler.obtainMessage(2, Integer.valueOf(errorid));
            handler.sendMessage(msg);
        }
    }

    /**
     * Steps 1 and 2 get a label with the percent; steps 3 and 4 get fixed labels. Step 2 at 100,
     * or any step above 2, sends message 3 (success); anything else sends message 1 with arg1 as
     * step and arg2 as percent. Examples: (1, 55) shows 55%; (2, 100) and (3, 0) both end as
     * success.
     */
    @Override
    public void onPrgress(int status, int progress) {
        if (!upgradeFinished) {
            String progressText = null;
            switch (status) {
                case 1:
                    progressText = this.getString(R.string.device_settings_cloud_upgrade_download) + progress + "%";
                    break;
                case 2:
                    progressText = this.getString(R.string.device_settings_cloud_upgrade_upgrading) + progress + "%";
                    break;
                case 3:
                    progressText = this.getString(R.string.device_settings_cloud_upgrade_installing);
                    break;
                case 4:
                    progressText = this.getString(R.string.device_settings_cloud_upgrade_complete);
                    break;
                default:
                    break;
            }
            if (status == STEP_UPGRADE && progress == 100 || status > STEP_UPGRADE) {
                handler.sendEmptyMessage(3);
                LogHelper.d("upgrade", "onUpgradeFinshed", null);
            } else {
                LogHelper.d("upgrade", "onPrgress " + progressText, null);
                Message msg = handler.obtainMessage(1, status, progress, progressText);
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onUpgradeFinshed() {

    }

    /**
     * Status strings come from the platform-2 and AP polling. For example, ("", "upgrading", "60")
     * sends message 1 with the bar at 60. "idle" at "100" means success, and "idle" at any other
     * value means failure with id -123. A status outside the three gives a null label but still
     * moves the bar.
     */
    @Override
    public void onUpgradeStatus(String sn, String status, String prgress) {
        if (!upgradeFinished) {
            String progressText = null;
            switch (status) {
                case STATUS_DOWNLOADING:
                    progressText = this.getString(R.string.device_settings_cloud_upgrade_download) + prgress + "%";
                    break;
                case STATUS_UPGRADING:
                    progressText = this.getString(R.string.device_settings_cloud_upgrade_upgrading) + prgress + "%";
                    break;
                case STATUS_IDLE:
                    progressText = this.getString(R.string.device_settings_cloud_upgrade_complete);
                    break;
                default:
                    break;
            }
            // && binds tighter than ||, so each status is paired with its own "100" check.
            if (status.equals(STATUS_UPGRADING) && prgress.equals("100") || status.equals(STATUS_IDLE) && prgress.equals("100")) {
                handler.sendEmptyMessage(3);
            } else if (status.equals(STATUS_IDLE)) {
                Message msg = handler.obtainMessage(2, Integer.valueOf(-123));
                handler.sendMessage(msg);
            } else {
                LogHelper.d("upgrade", "onPrgress " + progressText, null);
                Message msg = handler.obtainMessage(1, 0, Integer.parseInt(prgress), progressText);
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void setButtonClickable(boolean clickable) {
        upgradeButton.setClickable(clickable);
    }

    /**
     * Shows either the upgrade button or the progress panel, never both.
     */
    @Override
    public void setUpgradeButtonState(boolean showUpgradeButton) {
        if (showUpgradeButton) {
            upgradeButton.setVisibility(View.VISIBLE);
            progressPanel.setVisibility(View.GONE);
        } else {
            upgradeButton.setVisibility(View.GONE);
            progressPanel.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Acts only on a SettingChangedEvent with code "upgradeComplete" whose devSN matches the
     * loaded device. An upgradeState of accessUpgradeSuccess or upgradeSuccess, in any case, means
     * success. Any other or missing state means failure with id -120.
     */
    @Override
    public void onMessageEvent(CoverChangedEvent event) {
        if (event instanceof SettingChangedEvent) {
            if (event.getCode().equals("upgradeComplete")) {
                if (device != null) {
                    Bundle bundle = event.getBundle();
                    String devSN = bundle.getString("devSN");
                    bundle.getString("channelNum");
                    if (!TextUtils.isEmpty(devSN) && devSN.equals(device.getSN())) {
                        String upgradeState = bundle.getString("upgradeState");
                        if (upgradeState != null && (UniAlarmMessageType.accessUpgradeSuccess.name()
                                .equalsIgnoreCase(upgradeState) || UniAlarmMessageType.upgradeSuccess
                                .name().equalsIgnoreCase(upgradeState))) {
                            handler.sendEmptyMessage(3);
                        } else {
                            Message msg = handler.obtainMessage(2, Integer.valueOf(-120));
                            handler.sendMessage(msg);
                        }
                        // Runs only for an "upgradeComplete" event for this device.
                        stopUpgradeTask();
                    }
                }
            }
        }
    }
}
