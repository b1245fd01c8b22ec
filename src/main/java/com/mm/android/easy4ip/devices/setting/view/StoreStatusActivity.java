/*
 * Shows and edits a device's storage settings: SD-card usage, the cloud-storage switch,
 * formatting, and, for devices passing isDeviceTypeD, whether video or pictures are stored and the
 * video clip length. Every control's click goes to StoreStatusPresenter, which drives the screen
 * through the StoreStatusView methods here, and the is...Selected getters report the current
 * selections back. Disk usage is queried on create except for devices passing isDeviceTypeG, which
 * get a channel instead and have the storage and format rows hidden. A format runs between
 * onFormatStart and onFormatResult, and its result can arrive as a "formatDisk"
 * SettingChangedEvent matched against this device's serial number.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.common.annotation.ViewInject;
import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.common.baseclass.CoverChangedEvent;
import com.mm.android.common.util.ClickUtil;
import com.mm.android.common.util.FormatUtils;
import com.mm.android.common.title.CommonTitle;
import com.mm.android.easy4ip.devices.setting.presenter.StoreStatusPresenter;
import com.mm.android.easy4ip.devices.setting.settingevent.SettingChangedEvent;
import com.mm.android.easy4ip.devices.setting.view.contract.StoreStatusView;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.logic.utility.AppUtils;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageType;
import com.mm.android.qcw1000.R;

/**
 * Through this activity to check the device storage status.
 *
 */

public class StoreStatusActivity extends BaseActivity implements StoreStatusView {

    @ViewInject(value = R.id.device_settings_storage_state_title)
    private CommonTitle titleBar;

    @ViewInject(value = R.id.device_settings_device_storage)
    private RelativeLayout storageLayout;

    @ViewInject(value = R.id.device_settings_device_storage_detail)
    private RelativeLayout detailLayout;

    @ViewInject(value = R.id.device_settings_device_record_plan_state)
    private TextView recordPlanState;

    @ViewInject(value = R.id.device_settings_cloud_storage)
    private TextView cloudStorageText;

    @ViewInject(value = R.id.device_settings_device_storage_cb)
    private ImageView storageCheckbox;

    @ViewInject(value = R.id.device_setting_disk_free)
    private TextView freeDiskText;

    @ViewInject(value = R.id.device_setting_disk_used)
    private TextView usedDiskText;

    @ViewInject(value = R.id.device_settings_format_disk)
    private LinearLayout formatDiskLayout;

    @ViewInject(value = R.id.device_settings_cloud_storage_ll)
    private LinearLayout cloudStorageLayout;

    @ViewInject(value = R.id.device_settings_format_disk_pb)
    private ProgressBar formatProgress;

    @ViewInject(value = R.id.device_settings_format_disk_msg)
    private TextView formatMessage;

    @ViewInject(value = R.id.device_settings_storage_type_layout)
    private LinearLayout storageTypeLayout;

    @ViewInject(value = R.id.video_storage_switch)
    private ImageView videoSwitch;

    @ViewInject(value = R.id.device_setings_video_time_layout)
    private LinearLayout videoTimeLayout;

    @ViewInject(value = R.id.image_storage_switch)
    private ImageView imageSwitch;

    @ViewInject(value = R.id.video_time_15s_img)
    private ImageView time15sImage;

    @ViewInject(value = R.id.video_time_30s_img)
    private ImageView time30sImage;

    @ViewInject(value = R.id.video_time_45s_img)
    private ImageView time45sImage;


    private StoreStatusPresenter presenter;
    private Device device;

    /**
     * Sum of free and used space from the last updateDiskUsage; after a successful format, all of
     * it is shown as free.
     */
    private long totalSize;
    /**
     * True between onFormatStart and onFormatResult; format events arriving outside that window
     * are ignored.
     */
    private boolean formatting;
    /**
     * Channel number from the "channelNum" extra, default 0, set only for devices passing
     * isDeviceTypeG.
     */
    private int selectedChannel;
    /**
     * Values accepted by setStorageType; any other string, including STORAGE_TYPE_NONE, shows the
     * no-selection state.
     */
    public static final String STORAGE_TYPE_STREAM = "stream";
    public static final String STORAGE_TYPE_PICTURE = "picture";
    public static final String STORAGE_TYPE_NONE = "none";

    private void initView() {
        String sn = getIntent().getStringExtra("devSN");
        device = DeviceManager.getInstance().getDeviceBySN(sn);
        presenter = new StoreStatusPresenter(this, this, device);
        // These devices are configured per channel, so the local storage and format rows are
        // hidden and no disk query is made.
        if (CommonHelper.isDeviceTypeG(device)) {
            selectedChannel = getIntent().getIntExtra("channelNum", 0);
            presenter.setChannel(selectedChannel);
            storageLayout.setVisibility(View.GONE);
            formatDiskLayout.setVisibility(View.GONE);
        }

        titleBar.setLeftListener(presenter);
        titleBar.setRightEnable(false);

        // All of these views share the presenter as their listener; the activity itself holds no
        // click logic.
        storageLayout.setOnClickListener(presenter);
        formatDiskLayout.setOnClickListener(presenter);
        storageCheckbox.setOnClickListener(presenter);
        cloudStorageText.setOnClickListener(presenter);

        videoSwitch.setOnClickListener(presenter);
        imageSwitch.setOnClickListener(presenter);

        time15sImage.setOnClickListener(presenter);
        time30sImage.setOnClickListener(presenter);
        time45sImage.setOnClickListener(presenter);

        // The cloud storage row is shown only when the device platform check passes.
        if (!CommonHelper.isDevicePlatformAtLeast1(device)) {
            cloudStorageLayout.setVisibility(View.GONE);
        } else {
            cloudStorageLayout.setVisibility(View.VISIBLE);
        }

        // The disk query is issued last, after every listener is attached.
        if (!CommonHelper.isDeviceTypeG(device)) {
            presenter.queryDiskInfo();
        }
    }

    /**
     * Update the usage of storage
     *
     * @param freeSize  Remaining space.
     * @param usedSize Used space.
     */
    @Override
    public void updateDiskUsage(long freeSize, long usedSize) {
        freeDiskText.setText(FormatUtils.formatSize(freeSize) + "GB");
        usedDiskText.setText(FormatUtils.formatSize(usedSize) + "GB");
        // Kept for the format paths, e.g. free 12 and used 4 give 16, shown entirely as free after
        // a successful format.
        totalSize = freeSize + usedSize;
        // For isDeviceTypeD devices the cloud checkbox is hidden, the saved storage type and time
        // are shown at once, and the presenter is then asked to load the current ones.
        if (CommonHelper.isDeviceTypeD(device)) {
            storageCheckbox.setVisibility(View.GONE);
            setStorageType(AppUtils.getStorageType(device.getSN()),AppUtils.getStorageTime(device.getSN()));
            presenter.loadStorageType();
        }

    }

    /**
     * Set the show status of the storage detail.
     *
     * @param visible Show or gone, there is two status.
     */
    @Override
    public void setDetailVisible(boolean visible) {
        if (visible) {
            // Scales the height from 0 to full while the width stays at 1, so the detail panel
            // unfolds from its top edge over 500 ms.
            Animation animation = new ScaleAnimation(1.0f, 1.0f, 0, 1.0f);
            animation.setDuration(500);
            detailLayout.setVisibility(View.VISIBLE);
            detailLayout.startAnimation(animation);
            // The record plan label is hidden while details are open, except on isDeviceTypeD
            // devices, where it stays visible together with the storage type layout.
            recordPlanState.setVisibility(View.GONE);
            if(CommonHelper.isDeviceTypeD(device)) {
                recordPlanState.setVisibility(View.VISIBLE);
                storageTypeLayout.setVisibility(View.VISIBLE);
            }
        } else {
            Animation animation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0);
            animation.setDuration(500);
            detailLayout.startAnimation(animation);
            // The panel is set to GONE only after the 500 ms collapse has played; hiding it at
            // once would cut the animation off.
            detailLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    detailLayout.setVisibility(View.GONE);
                }
            }, 500);
            // Collapsing brings the record plan label back and hides the storage type layout for
            // isDeviceTypeD devices.
            recordPlanState.setVisibility(View.VISIBLE);
            if(CommonHelper.isDeviceTypeD(device)) {
                storageTypeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set the result when format the device.
     *
     * @param isSuccess Whether it is succeed or fail.
     * */
    @Override
    public void onFormatResult(boolean isSuccess, String msg) {
        // The flag is cleared first, so later formatDisk events are ignored; the format button
        // then gets back the enabled state and background that onFormatStart replaced.
        formatting = false;
        if (isSuccess) {
            // On success the card is shown as empty: used 0.00GB, with the whole totalSize as
            // free.
            usedDiskText.setText("0.00GB");
            freeDiskText.setText(FormatUtils.formatSize(totalSize) + "GB");
        }
        showMessage(msg);
        formatDiskLayout.setEnabled(true);
        formatDiskLayout.setBackgroundResource(R.drawable.common_confirm_background_selector);
        formatProgress.setVisibility(View.GONE);
        formatMessage.setText(getResources().getString(R.string.device_settings_format_disk));
    }


    /**
     * Selects exactly one clip-length image; any value other than 15 or 30, e.g. 0 or 60, selects
     * the 45s image.
     */
    public void highlightVideoTime(int time) {
        if (time == 15) {
            time15sImage.setSelected(true);
            time30sImage.setSelected(false);
            time45sImage.setSelected(false);
        } else if(time == 30){
            time15sImage.setSelected(false);
            time30sImage.setSelected(true);
            time45sImage.setSelected(false);
        }else {
            time15sImage.setSelected(false);
            time30sImage.setSelected(false);
            time45sImage.setSelected(true);
        }
    }

    /**
     * Shows the cloud-off state, disables formatting and displays the message.
     *
     * @param message Content of the message.
     */
    @Override
    public void showCloudOff(String message) {
        recordPlanState.setText(getString(R.string.device_setting_cloud_off));
        setFormatEnabled(false);
        showToast(message);
    }

    @Override
    public void setStorageType(String type, int time) {

        // The switch selection, the time row and the record plan label all follow the type; only
        // the stream type shows the clip length row and highlights a time.
        switch (type) {
            case STORAGE_TYPE_STREAM:
                videoSwitch.setSelected(true);
                imageSwitch.setSelected(false);
                videoTimeLayout.setVisibility(View.VISIBLE);
                recordPlanState.setText(R.string.device_settings_record_storage);
                highlightVideoTime(time);
                break;
            case STORAGE_TYPE_PICTURE:
                imageSwitch.setSelected(true);
                videoSwitch.setSelected(false);
                videoTimeLayout.setVisibility(View.GONE);
                recordPlanState.setText(R.string.device_settings_image_storage);
                break;
            default:
                videoSwitch.setSelected(false);
                imageSwitch.setSelected(false);
                videoTimeLayout.setVisibility(View.GONE);
                recordPlanState.setText(R.string.common_no_select);
                break;

        }
        // Whatever was applied, including an unknown type, is saved under the serial number, so
        // updateDiskUsage can show it the next time before the presenter loads.
        AppUtils.saveStorageType(device.getSN(),type,time);


    }

    @Override
    public void setCloudChecked(boolean enable) {
        // The record plan label mirrors the checkbox state.
        storageCheckbox.setSelected(enable);
        if (enable) {
            recordPlanState.setText(getString(R.string.device_setting_cloud_on));
        } else {
            recordPlanState.setText(getString(R.string.device_setting_cloud_off));
        }
    }

    /**
     * Display based on the message.
     *
     * @param message Content of the message.
     */
    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    /**
     * Enables or disables the storage and format controls.
     *
     * @param canFormat Whether the controls are enabled.
     */
    @Override
    public void setFormatEnabled(boolean canFormat) {
        // The storage row is toggled with setEnabled, while the format row goes through
        // ClickUtil.setClickable.
        storageLayout.setEnabled(canFormat);
        ClickUtil.setClickable(canFormat, formatDiskLayout);
    }

    /**
     * Close activity.
     */
    @Override
    public void closeActivity() {
        finish();
    }

    /**
     * Judge show or not detail layout.
     *
     * @return Whether the detail layout is visible.
     */
    @Override
    public boolean isDetailVisible() {
        // During the 500 ms collapse the layout is still VISIBLE, so this returns true until the
        // delayed hide runs.
        return detailLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the loading indicator without text.
     */
    @Override
    public void clearMessage() {
        // Pairs with refresh, which dismisses the same progress dialog.
        showProgressDialog("", false);
    }

    /**
     * Hides the loading indicator.
     */
    @Override
    public void refresh() {
        dismissProgressDialog();
    }

    /**
     * To start formatting, you need to show this progress bar to prevent the user from clicking elsewhere.
     */
    @Override
    public void onFormatStart() {
        // Setting the flag lets the formatDisk event handler act; the button stays disabled and
        // restyled until onFormatResult restores it.
        formatting = true;
        formatDiskLayout.setEnabled(false);
        formatDiskLayout.setBackgroundResource(R.drawable.device_body_adddevice_button_h);
        formatProgress.setVisibility(View.VISIBLE);
        formatMessage.setText(getResources().getString(R.string.device_settings_format_disk_start));
    }

    /**
     * Judge the checked of cloud storage.
     *
     * @return Check or not.
     */
    @Override
    public boolean isCloudChecked() {
        return storageCheckbox.isSelected();
    }

    /**
     * The views' selected states are the only record of these choices here, so the getters read
     * them directly.
     */
    @Override
    public boolean isStreamSelected() {
        return videoSwitch.isSelected();
    }

    @Override
    public boolean isPictureSelected() {
        return imageSwitch.isSelected();
    }

    @Override
    public boolean isTime15sSelected() {
        return time15sImage.isSelected();
    }

    @Override
    public boolean isTime30sSelected() {
        return time30sImage.isSelected();
    }

    @Override
    public boolean isTime45sSelected() {
        return time45sImage.isSelected();
    }

    /**
     * Resets the disk usage after a successful format request.
     *
     * @param requestCode Request code of the finished activity.
     * @param resultCode  Fail or succeed.
     * @param data        Relevant information.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 145 returning RESULT_OK triggers this; the card is then shown as empty
        // using totalSize.
        if (requestCode == 145 && resultCode == RESULT_OK) {
            usedDiskText.setText("0.00GB");
            freeDiskText.setText(FormatUtils.formatSize(totalSize) + "GB");
        }
    }

    /**
     * Function that will execute after creation of the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.device_settings_storage_state);
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Function that will execute before destroying the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running detail animation and releases the presenter after the base teardown.
        detailLayout.clearAnimation();
        presenter.release();
    }

    /**
     * Handles the format result events.
     * @param event The received event.
     */
    @Override
    public void onMessageEvent(CoverChangedEvent event) {
        if (event instanceof SettingChangedEvent) {
            switch (event.getCode()) {
                case "formatDisk":
                    // Acts only while a format is in progress and only when the bundle's "devSN"
                    // matches this device's serial number.
                    if (formatting && device != null) {
                        Bundle bundle = event.getBundle();
                        String devSN = bundle.getString("devSN");
                        if (devSN != null && devSN.equals(device.getSN())) {
                            String formatStatus = bundle.getString("formatState");
                            // The status is compared case-insensitively with the enum constant
                            // names; any other status, or none, leaves formatting set and the
                            // progress bar shown.
                            if (formatStatus != null && UniAlarmMessageType.storageRecoverOk.name().equalsIgnoreCase(formatStatus)) {
                                onFormatResult(true, getResources().getString(R.string.device_settings_device_format_success));
                            } else if (formatStatus != null && UniAlarmMessageType.storageRecoverFail.name().equalsIgnoreCase(formatStatus)) {
                                onFormatResult(false, getResources().getString(R.string.device_settings_device_format_error));
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
