/*
 * Backs a chime's settings page: row taps in onClick either open another settings activity through
 * open or hand the work to the BellSettingView. refresh and deleteDevice send CloudTask requests
 * keyed by the chime's serial as "deviceId", and both treat result code 20000 as success. The
 * title's left button closes the page.
 */
package com.mm.android.easy4ip.devices.setting.presenter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.mm.android.easy4ip.devices.setting.service.CloudTask;
import com.mm.android.easy4ip.devices.setting.view.BellVolumeSettingActivity;
import com.mm.android.easy4ip.devices.setting.view.CloudUpgradeActivity;
import com.mm.android.easy4ip.devices.setting.view.Relate2BellActivity;
import com.mm.android.easy4ip.devices.setting.view.contract.BellSettingView;
import com.mm.android.easy4ip.share.base.BasePresenter;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.logic.buss.device.upgrade.CloudUpgradeManager;
import com.mm.android.logic.buss.device.upgrade.CloudUpgradeTask;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.logic.params.DeviceVersion;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.qcw1000.R;

import org.json.JSONObject;

/** A chime's settings page: its rows, the upgrade check and deleting the chime from the account. */
public class BellSettingPresenter extends BasePresenter implements CommonTitle.TitleClickListener {
    /**
     * Used to start every activity opened from this page and to read strings, so it must be able
     * to start activities.
     */
    private final Context context;
    private final BellSettingView view;
    /**
     * The chime shown on this page; its serial keys every cloud request and every extra passed on.
     */
    private final Device device;

    public BellSettingPresenter(Context context, BellSettingView view, Device device) {
        this.context = context;
        this.view = view;
        this.device = device;
    }

    /** Asks the cloud whether a newer firmware is there. */
    public void refresh() {
        // The progress indicator is turned on here; this method does not turn it off.
        view.setProgressVisible(true);
        CloudTask.call(new CloudTask.Callback() {
            @Override
            public void onResult(JSONObject data, int code) {
                // The reply is read only after the code check, so a failed call never touches
                // data. Upgrade is offered only for code 20000 with a true "canUpgrade"; a missing
                // field reads as false through optBoolean.
                view.onCloudUpgradeResult(code == 20000 && data.optBoolean("canUpgrade"));
            }
        }, "device.GetUpgradeInfo", "deviceId", device.getSN());
    }

    /**
     * Unbinds the chime in the cloud, optionally with its cloud recordings. Only on success are
     * the local record removed, the device list refreshed and the page closed; on failure the code
     * is shown and local data stays as it was.
     */
    public void deleteDevice(boolean deleteCloudRecords) {
        CloudTask.call(new CloudTask.Callback() {
            @Override
            public void onResult(JSONObject data, int code) {
                if (code == 20000) {
                    DeviceManager.getInstance().delete(device.getSN());
                    view.refreshDevice();
                    view.closePage();
                } else {
                    view.showErrorCode(code);
                }
            }
        }, "device.Unbind", "deviceId", device.getSN(), "deleteCloudRecords", deleteCloudRecords);
    }

    /**
     * Every page opened from here gets the serial as "devSN" and the whole Device as "device", so
     * the target can read either one.
     */
    private void open(Intent intent) {
        intent.putExtra("devSN", device.getSN());
        intent.putExtra("device", device);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bell_settings_cover_name:
                view.openBellInfo(context, 205);
                break;
            case R.id.bell_settings_volume_setting:
                open(new Intent(context, BellVolumeSettingActivity.class));
                break;
            case R.id.bell_settings_connect_videodoor:
                open(new Intent(context, Relate2BellActivity.class));
                break;
            case R.id.bell_settings_wifi_info:
                // The Wi-Fi list opens only for an online device; otherwise only a message is
                // shown. The target class is named by a string, so it is resolved only at run
                // time.
                if (CommonHelper.isDeviceOnline(device)) {
                    open(new Intent().setClassName(context, "com.mm.android.easy4ip.devices.setting.view.DevWifiListActivity"));
                } else {
                    view.showMessage(context.getString(R.string.device_offline));
                }
                break;
            case R.id.bell_settings_cloud_upgrade:
                // The upgrade page gets the versions and any running upgrade, as the settings page hands them.
                CloudUpgradeManager.getInstance().queryUpgradeInfo(device, new CloudUpgradeTask.Callback() {
                    @Override
                    public void onUpgradeInfo(int result, String status, String degree, DeviceVersion version) {
                        // The upgrade page opens only when a version came back; with null nothing
                        // is shown, and result is not consulted.
                        if (version != null) {
                            open(new Intent(context, CloudUpgradeActivity.class).putExtra("upgradeStatus", status)
                                    .putExtra("upgradePercent", degree).putExtra("deviecVersion", version));
                        }
                    }
                });
                break;
            case R.id.bell_settings_delete_dev:
                // Deletion does not start here; the view shows a dialog and gets this row's id.
                view.showDeleteDialog(R.id.bell_settings_delete_dev);
                break;
        }
    }

    @Override
    public void onTitleClick(int position) {
        if (position == CommonTitle.LEFT) {
            view.closePage();
        }
    }
}
