/*
 * Shows the settings page for one accessory, found in ApInfoManager by the "apSN" and "devSN"
 * extras. Clicks on the title, rows and delete button all go to an ApSettingsPresenter. onCreate
 * reads the extras and builds the presenter only when the record exists. initView then picks the
 * icon and name, and decides which rows stay visible from the accessory type, io type, the parent
 * device's online state and apStatus. Each onResume starts a cloud upgrade check whose answer
 * arrives in onCloudUpgradeResult. The info page is opened with request code 201, and its return
 * reloads the shown name.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.common.title.CommonTitle;
import com.mm.android.easy4ip.devices.setting.presenter.ApSettingsPresenter;
import com.mm.android.easy4ip.devices.setting.view.contract.ApSettingsView;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.logic.db.ApInfo;
import com.mm.android.logic.db.ApInfoManager;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.mobilecommon.utils.ViewUtils;
import com.mm.android.qcw1000.R;

/**
 * APSettings Activity: go to its sub pages, such as "ApInfo"
 */
public class ApSettingsActivity extends BaseActivity implements ApSettingsView {

    @BindView(value = R.id.device_settings_ap_title)
    private CommonTitle title;

    @BindView(value = R.id.device_settings_ap_cover_layout)
    private RelativeLayout coverLayout;
    @BindView(value = R.id.device_settings_ap_cover_name_img)
    private ImageView coverNameImg;
    @BindView(value = R.id.device_settings_ap_name)
    private TextView apNameText;
    @BindView(value = R.id.device_settings_ap_cloud_upgrade_rl)
    private RelativeLayout cloudUpgradeLayout;
    @BindView(value = R.id.device_settings_ap_cloud_upgrade_state)
    private TextView cloudUpgradeState;
    @BindView(value = R.id.device_settings_ap_cloud_upgrade_icon)
    private ImageView cloudUpgradeIcon;
    @BindView(value = R.id.device_settings_upgrade_load_pb)
    private ProgressBar upgradeLoading;
    @BindView(value = R.id.device_settings_protection_config)
    private TextView protectionConfigText;
    @BindView(value = R.id.device_settings_linkage_camera)
    private TextView linkageCameraText;
    @BindView(value = R.id.device_settings_delete_ap)
    private Button deleteButton;
    /**
     * Stays null when the extras are missing or no ApInfo record is found, which is why onDestroy
     * checks it before release.
     */
    private ApSettingsPresenter presenter;
    private String devSN;
    private String apSN;
    private ApInfo apInfo;
    /**
     * Starts at -100 and changes only when the ApInfo record is found; at -100 refreshCloudUpgrade
     * does nothing, since it reacts only to 1 or -1.
     */
    private int apStatus = -100;

    /**
     * Both serial numbers must be non-empty before the lookup. If either is empty or the record is
     * absent, apInfo and presenter stay null and initView registers no row listeners.
     */
    private void loadIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            apSN = bundle.getString("apSN");
            devSN = bundle.getString("devSN");
            if (!TextUtils.isEmpty(apSN) && !TextUtils.isEmpty(devSN)) {
                this.apInfo = ApInfoManager.getInstance().getApInfo(devSN, apSN);
                if (apInfo != null) {
                    presenter = new ApSettingsPresenter(this, this, devSN, apSN);
                    this.apStatus = apInfo.getApStatus();
                }
            }
        }

    }

    private void initView() {
        title.setLeftListener(presenter);
        if (apInfo != null) {
            coverLayout.setOnClickListener(presenter);
            cloudUpgradeLayout.setOnClickListener(presenter);
            protectionConfigText.setOnClickListener(presenter);
            linkageCameraText.setOnClickListener(presenter);
            deleteButton.setOnClickListener(presenter);

            // Icon and name come from the record read in loadIntentData; a null name leaves the
            // layout's default text.
            updateApIcon();
            if (apInfo.getApName() != null) {
                apNameText.setText(apInfo.getApName());
            }

            // The protection and linkage rows survive only for io type 0 with a known type other
            // than "alarmbell". For example, a "magnetomer" with io type 0 keeps both rows, while
            // the same type with io type 1 loses them.
            if (apInfo.getIoType() != 0 || apInfo.getApType() == null || apInfo.getApType().equals("alarmbell")) {
                protectionConfigText.setVisibility(View.GONE);
                linkageCameraText.setVisibility(View.GONE);
            }

            // Visibility of delete and the upgrade row depends on the parent device record; if it
            // isn't found, those views keep their layout defaults.
            Device device = DeviceManager.getInstance().getDeviceBySN(apInfo.getParentSn());
            if (device != null) {
                // An offline parent hides the delete button as well as the upgrade, protection and
                // linkage rows.
                if (!CommonHelper.isDeviceOnline(device)) {
                    ViewUtils.setVisible(false, new View[]{this.deleteButton});
                    hideCloudAndLinkage();
                }
                // Any status other than 1 hides the three rows, and status -1 then shows the
                // upgrade row again, so these two steps must stay in this order. Status 0 hides
                // all three rows, while -1 leaves only the upgrade row of the three.
                if (apStatus != 1) {
                    hideCloudAndLinkage();
                    if (apStatus == -1) {
                        cloudUpgradeLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Matches the type by exact, case-sensitive equality with the constant as receiver, so a null
     * type falls through to the default icon without an exception.
     */
    private void updateApIcon() {
        if ("alarmbell".equals(apInfo.getApType())) {
            coverNameImg.setImageResource(R.drawable.gatewaylist_icon_wr1);
        } else if ("magnetomer".equals(apInfo.getApType())) {
            coverNameImg.setImageResource(R.drawable.gatewaylist_icon_wd1);
        } else if ("defence".equals(apInfo.getApType())) {
            coverNameImg.setImageResource(R.drawable.gatewaylist_icon_wp2);
        } else if ("curtainsensor".equals(apInfo.getApType())) {
            coverNameImg.setImageResource(R.drawable.gatewaylist_icon_wp3);
        } else {
            coverNameImg.setImageResource(R.drawable.gatewaylist_icon_default);
        }
    }

    private void hideCloudAndLinkage() {
        cloudUpgradeLayout.setVisibility(View.GONE);
        protectionConfigText.setVisibility(View.GONE);
        linkageCameraText.setVisibility(View.GONE);
    }

    /**
     * Only statuses 1 and -1 start a query. The old icon and text are cleared and the spinner
     * shown until onCloudUpgradeResult hides it.
     */
    private void refreshCloudUpgrade() {
        if (this.apStatus == 1 || this.apStatus == -1) {
            this.cloudUpgradeIcon.setVisibility(View.GONE);
            this.cloudUpgradeState.setText("");
            this.upgradeLoading.setVisibility(View.VISIBLE);
            presenter.queryCloudUpgrade();
        }
    }

    @Override
    public void onCloudUpgradeResult(boolean hasNewVersion) {
        // The answer can arrive after the page has begun closing; returning leaves the views
        // untouched.
        if (this.isFinishing()) {
            return;
        }
        this.upgradeLoading.setVisibility(View.GONE);
        // A new version shows only the icon with empty text; otherwise the icon is hidden and the
        // "no update" text shown.
        if (hasNewVersion) {
            this.cloudUpgradeIcon.setVisibility(View.VISIBLE);
            this.cloudUpgradeState.setText("");
        } else {
            this.cloudUpgradeIcon.setVisibility(View.GONE);
            this.cloudUpgradeState.setText(getResources().getString(R.string.device_setting_cloud_no_update));
        }
    }

    @Override
    public void onMenuAction(int menuId) {
        Bundle bundle = null;
        // Only menu id 201 is handled: it opens ApInfoActivity with both serials and uses the same
        // number as request code, which onActivityResult matches.
        switch (menuId) {
            case 201:
                bundle = new Bundle();
                bundle.putString("devSN", devSN);
                bundle.putString("apSN", this.apSN);
                CommonHelper.startActivityForResult(this, ApInfoActivity.class, bundle, 201);
                break;
            default:
                break;
        }
    }

    @Override
    public void showMessage(String message, boolean bLong) {
        super.showToast(message, bLong);
    }

    @Override
    public void showDeleteConfirm(int id) {
        // The presenter is the dialog's listener, so it handles both the confirm and the cancel
        // choice.
        super.showConfirmDialog(ApSettingsActivity.this, getString(R.string.common_cancel), getString(R.string.common_confirm),
                getString(R.string.device_settings_is_delete_ap), presenter);
    }

    @Override
    public void closeActivity() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Runs for any result code, including a cancelled info page, and uses a local record,
            // so the apInfo field keeps the object loaded at creation.
            case 201:
                // reload apInfo, because apName will be changed
                ApInfo apInfo = ApInfoManager.getInstance().getApInfo(devSN, apSN);
                if (apInfo != null) {
                    apNameText.setText(apInfo.getApName());
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.device_settings_ap_settings);
        super.onCreate(savedInstanceState);
        // Must follow loadIntentData, because initView reads apInfo and registers the presenter it
        // creates.
        loadIntentData();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate and each return from the
        // info page, so the upgrade state is re-queried each time.
        refreshCloudUpgrade();
    }
}
