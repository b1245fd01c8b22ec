/*
 * Settings page for one bell device given by the "devSN" extra. It builds a BellSettingPresenter
 * for the device and routes the title, row and delete clicks to it. The volume and cloud upgrade
 * rows appear only when the device was online at creation. Each resume of an online device that
 * isn't shared (getIsShared not 1) starts presenter.refresh, whose answer comes back through
 * onCloudUpgradeResult. The info page opens with request code 205, and its return reloads the name
 * and cover. Deleting the device goes through a confirmation dialog.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseTitleActivity;
import com.mm.android.easy4ip.devices.setting.presenter.BellSettingPresenter;
import com.mm.android.easy4ip.devices.setting.view.contract.BellSettingView;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.easy4ip.share.views.MLImageView;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.qcw1000.R;

public class BellSettingActivity extends BaseTitleActivity implements BellSettingView {

    @BindView(value = R.id.bell_settings_title)
    CommonTitle title;

    @BindView(value = R.id.bell_settings_cover_name)
    RelativeLayout coverNameLayout;
    @BindView(value = R.id.bell_settings_device_name)
    TextView deviceNameText;

    @BindView(value = R.id.bell_settings_cover_name_img)
    MLImageView coverNameImage;

    @BindView(value = R.id.bell_settings_volume_setting)
    TextView volumeSettingText;
    @BindView(value = R.id.bell_settings_connect_videodoor)
    TextView connectVideoDoorText;
    /**
     * Bound to the same view id as coverNameImage; cover loading is done through coverNameImage.
     */
    @BindView(value = R.id.bell_settings_cover_name_img)
    MLImageView coverImage;
    @BindView(value = R.id.bell_settings_wifi_info)
    TextView wifiInfoText;

    // upgrade handle
    @BindView(value = R.id.bell_settings_cloud_upgrade)
    RelativeLayout cloudUpgradeLayout;
    @BindView(value = R.id.bell_settings_cloud_upgrade_state)
    TextView cloudUpgradeState;
    @BindView(value = R.id.bell_settings_cloud_upgrade_icon)
    ImageView cloudUpgradeIcon;

    @BindView(value = R.id.bell_settings_delete_dev)
    private Button deleteButton;
    @BindView(value = R.id.device_settings_upgrade_load_pb)
    private ProgressBar loadingProgress;

    /**
     * Created only when the device record is found; the view callbacks below assume it exists.
     */
    private BellSettingPresenter presenter;

    private String devSN;
    private Device device;
    private Uri ringtoneUri;

    /**
     * Holds the online state taken once at creation and stays false when the device isn't found.
     * In that case onResume stops at the first operand and never reads device or presenter.
     */
    private boolean canShare;

    private void initDevice() {
        Intent intent = getIntent();
        devSN = intent.getStringExtra("devSN");
        if (!TextUtils.isEmpty(devSN)) {
            device = DeviceManager.getInstance().getDeviceBySN(devSN);
            if (device != null) {
                title.initView(R.drawable.mobile_common_title_back, 0, R.string.device_settings_title);
                deviceNameText.setText(device.getDeviceName());
                presenter = new BellSettingPresenter(this, this, device);
                title.setOnTitleClickListener(presenter);
                coverNameLayout.setOnClickListener(presenter);
                volumeSettingText.setOnClickListener(presenter);
                connectVideoDoorText.setOnClickListener(presenter);
                wifiInfoText.setOnClickListener(presenter);
                cloudUpgradeLayout.setOnClickListener(presenter);
                deleteButton.setOnClickListener(presenter);

                canShare = CommonHelper.isDeviceOnline(device);
                // Visibility of these two rows is fixed here and not re-checked later, so a device
                // that comes online keeps them hidden until the page is reopened.
                volumeSettingText.setVisibility(canShare ? View.VISIBLE : View.GONE);
                cloudUpgradeLayout.setVisibility(canShare ? View.VISIBLE : View.GONE);

                // Also called after the info page returns, so that a changed cover is shown.
                CommonHelper.loadDeviceCover(device, coverNameImage);
            }
        }
    }

    @Override
    public void openBellInfo(Context context, int flag) {
        // Only flag 205 opens the info page, and the same number is used as the request code
        // matched in onActivityResult; other flags are ignored.
        switch (flag) {
            case 205:
                Intent intent = new Intent(context, BellInfoActivity.class);
                intent.putExtra("devSN", devSN);
                BellSettingActivity.this.startActivityForResult(intent, flag);
                break;
        }
    }

    @Override
    public void onCloudUpgradeResult(boolean hasNewVersion) {
        if (this.isFinishing()) {
            return;
        }
        // The spinner shown for the check is hidden before the result is displayed.
        setProgressVisible(false);
        if (hasNewVersion) {
            this.cloudUpgradeIcon.setVisibility(View.VISIBLE);
            this.cloudUpgradeState.setText("");
        } else {
            this.cloudUpgradeIcon.setVisibility(View.GONE);
            this.cloudUpgradeState.setText(getResources().getString(R.string.device_setting_cloud_no_update));
        }
    }

    @Override
    public void showDeleteDialog(int flag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // set AlertDialog.Builder cancelable
        builder.setCancelable(false);
        // A one-element final array lets the anonymous listener read the flag; its value is handed
        // to presenter.deleteDevice when the user confirms.
        final boolean[] isRequest = new boolean[] { false };
        builder.setTitle(getResources().getString(R.string.device_settings_delete_device_confirm));
        builder.setPositiveButton(getResources().getString(R.string.common_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                presenter.deleteDevice(isRequest[0]);
            }
        }).setNegativeButton(getResources().getString(R.string.common_cancel), null).create().show();

    }

    public void showMessageById(int id, boolean bLong) {
        showToast(id, bLong);
    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    @Override
    public void showMessageWithCode(String message, int code) {
        super.showToast(message, code);
    }

    /**
     * Shows or hides the spinner used while the cloud upgrade check is running.
     */
    @Override
    public void setProgressVisible(boolean visible) {
        this.loadingProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showErrorCode(int code) {
        showErrorTip(code);
    }

    @Override
    public void closePage() {
        this.finish();
    }

    @Override
    public void refreshDevice() {
        // Delegates to the base class's refreshData.
        refreshData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Reloads for any result code, since the info page can change the name and cover even
            // if the user just backs out.
            case 205:
                // refresh device
                Device device = DeviceManager.getInstance().getDeviceBySN(devSN);
                // update deviceNameText
                deviceNameText.setText(device.getDeviceName());
                // update coverNameImage
                CommonHelper.loadDeviceCover(device, coverNameImage);
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bell_setting);
        super.onCreate(savedInstanceState);

        initDevice();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stale icon and text are cleared before presenter.refresh, so an old answer isn't
        // shown while the new one is pending.
        if (canShare && device.getIsShared() != 1) {
            cloudUpgradeIcon.setVisibility(View.GONE);
            cloudUpgradeState.setText("");
            presenter.refresh();
        }

    }
}
