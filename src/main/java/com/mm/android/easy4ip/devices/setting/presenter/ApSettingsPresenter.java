/*
 * Drives one accessory's settings page, identified by the gateway serial and accessory serial that
 * every cloud call and launched page carries. queryCloudUpgrade caches the cloud's upgrade data
 * for the upgrade page. Clicks open sub-pages by class name or ask the view for a confirm, and the
 * confirm's right button deletes the accessory in the cloud and then locally. Callbacks skip the
 * view once release has cleared it.
 */
package com.mm.android.easy4ip.devices.setting.presenter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.mm.android.common.customview.DialogUtils;
import com.mm.android.easy4ip.devices.setting.service.CloudTask;
import com.mm.android.easy4ip.devices.setting.view.contract.ApSettingsView;
import com.mm.android.easy4ip.share.base.BasePresenter;
import com.mm.android.environment.CloudApi;
import com.mm.android.logic.db.ApInfoManager;
import com.mm.android.mobilecommon.entity.things.UpgradeInfo;
import com.mm.android.qcw1000.R;

import org.json.JSONObject;

/** An accessory's settings page: its info, upgrade check, linked cameras and deleting it from the gateway. */
public class ApSettingsPresenter extends BasePresenter implements DialogUtils.CustomViewListener {
    private final Context context;
    /**
     * Cleared by release; cloud replies check it before using the screen.
     */
    private ApSettingsView view;
    private final String devSN;
    private final String apSN;
    /** The accessory's versions from the last upgrade check, which the upgrade page shows. */
    private UpgradeInfo upgradeInfo;

    public ApSettingsPresenter(Context context, ApSettingsView view, String devSN, String apSN) {
        this.context = context;
        this.view = view;
        this.devSN = devSN;
        this.apSN = apSN;
    }

    /**
     * The reply is cached only on 20000, so a failed check keeps the previous info. The view gets
     * true only when the call succeeded and canUpgrade is true; false covers both a failure and no
     * upgrade.
     */
    public void queryCloudUpgrade() {
        CloudTask.call(new CloudTask.Callback() {
            @Override
            public void onResult(JSONObject data, int code) {
                if (code == 20000) {
                    upgradeInfo = CloudApi.parse(data, UpgradeInfo.class);
                }
                if (view != null) {
                    view.onCloudUpgradeResult(code == 20000 && data.optBoolean("canUpgrade"));
                }
            }
        }, "device.ap.GetUpgradeInfo", "deviceId", devSN, "apId", apSN);
    }

    public void release() {
        view = null;
    }

    private void open(String page) {
        context.startActivity(page(page));
    }

    /**
     * Page names are relative to the setting.view package, so "CloudUpgradeActivity" becomes
     * com.mm.android.easy4ip.devices.setting.view.CloudUpgradeActivity. Every page gets devSN and
     * apSN extras. The class is looked up only at launch, so a moved or renamed activity fails
     * then, not at compile time.
     */
    private Intent page(String page) {
        return new Intent().setClassName(context, "com.mm.android.easy4ip.devices.setting.view." + page)
                .putExtra("devSN", devSN).putExtra("apSN", apSN);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_left:
                view.closeActivity();
                break;
            case R.id.device_settings_ap_cover_layout:
                view.onMenuAction(201);
                break;
            case R.id.device_settings_ap_cloud_upgrade_rl:
                // upgradeInfo stays null until a successful queryCloudUpgrade, so opening the page
                // earlier passes null. The extra key "deviecVersion" must match the one the
                // upgrade page reads.
                context.startActivity(page("CloudUpgradeActivity").putExtra("deviecVersion", upgradeInfo));
                break;
            case R.id.device_settings_linkage_camera:
                open("linkagevideo.LinkageCameraActivity");
                break;
            case R.id.device_settings_delete_ap:
                // Only asks for the confirm; the delete request is sent from the dialog callback
                // below.
                view.showDeleteConfirm(R.id.device_settings_delete_ap);
                break;
        }
    }

    @Override
    public void onClick(DialogUtils dialog, int which) {
        // Any button but the right one leaves the accessory in place.
        if (which != DialogUtils.BUTTON_RIGHT) {
            return;
        }
        CloudTask.call(new CloudTask.Callback() {
            @Override
            public void onResult(JSONObject data, int code) {
                if (view == null) {
                    return;
                }
                // On 20000 the local record is deleted before the page closes, so the stored
                // accessories no longer include it. Any other code only shows the failure message
                // and keeps the page open.
                if (code == 20000) {
                    ApInfoManager.getInstance().delete(devSN, apSN);
                    view.showMessage(context.getString(R.string.device_setting_delete_success), false);
                    view.closeActivity();
                } else {
                    view.showMessage(context.getString(R.string.device_setting_delete_failed), false);
                }
            }
        }, "device.ap.Delete", "deviceId", devSN, "apId", apSN);
    }
}
