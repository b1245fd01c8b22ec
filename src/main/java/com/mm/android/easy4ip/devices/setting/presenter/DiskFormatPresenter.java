/*
 * Runs the storage-format flow for one device. The title's confirm button compares the typed
 * password with the device's decrypted stored password and then asks for format permission. Only a
 * granted permission starts formatDisk. Each step reports back through a listener method of this
 * class, which hides the progress shown at confirm time and shows a tip on failure. On success the
 * activity result is set to OK and the screen closes.
 */
package com.mm.android.easy4ip.devices.setting.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.company.NetSDK.NET_DEV_DISKSTATE;
import com.mm.android.common.utils.Analytics;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.easy4ip.devices.setting.view.contract.DiskFormatView;
import com.mm.android.easy4ip.share.AppConstant;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.logic.buss.device.DeviceManager;
import com.mm.android.logic.buss.device.DiskFormatTask.DiskFormatListener;
import com.mm.android.logic.buss.device.DiskStateTask.DiskStateListener;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.params.PermissionResult;
import com.mm.android.logic.utility.ChannelNames;
import com.mm.android.mobilecommon.widget.CommonTitle.TitleClickListener;
import com.mm.android.qcw1000.R;
import com.mm.easy4IpApi.Easy4IpComponentApi;

public class DiskFormatPresenter implements DiskFormatListener, DiskStateListener, TitleClickListener {
    private DiskFormatView view;
    private Context context;
    private Device device;
    private NET_DEV_DISKSTATE diskState;

    /**
     * The bundle must carry a Device under "device", because its name is read here; the disk state
     * read from "devDiskState" is only passed on to formatDisk.
     */
    public DiskFormatPresenter(Context context, DiskFormatView view, Bundle bundle) {
        this.view = view;
        this.context = context;
        device = (Device) bundle.getSerializable("device");
        diskState = (NET_DEV_DISKSTATE) bundle.getSerializable("devDiskState");
        this.view.setTitle(device.getDeviceName());
    }

    private void onFormatSuccess() {
        view.showTip(context.getString(R.string.device_settings_device_format_success));
        ((Activity) context).setResult(Activity.RESULT_OK);
        view.close();
        Analytics.onEvent(context, "devSettingFormatDevLocalStorary");
    }

    @Override
    public void onFormatResult(int result) {
        view.hideProgress();
        // In this flow 0 is success; codes accepted by isCertainErrorCode get their own error
        // text, and all others get the generic format error.
        if (result == 0) {
            onFormatSuccess();
        } else if (CommonHelper.isCertainErrorCode(result)) {
            view.showTip(ChannelNames.getErrorText(result, context));
        } else {
            view.showTip(context.getString(R.string.device_settings_device_format_error));
        }
    }

    @Override
    public void onPermissionResult(PermissionResult result) {
        // A non-zero resultCode shows the format error, not the no-permission text, and hides the
        // progress in both failure cases.
        if (result.resultCode == 0) {
            if (result.hasPermission) {
                DeviceManager.getInstance().formatDisk(device, diskState, this);
            } else {
                view.hideProgress();
                view.showTip(context.getString(R.string.common_msg_no_permission));
            }
        } else {
            view.hideProgress();
            view.showTip(context.getString(R.string.device_settings_device_format_error));
        }
    }

    @Override
    public void onTitleClick(int btn) {
        switch (btn) {
            // Button 0 closes the screen, button 2 confirms, and any other button is ignored.
            case 0:
                view.close();
                break;
            case 2:
                // the entered password must match the device password before formatting
                if (null != device) {
                    // The stored password is decrypted with the environment key and compared
                    // exactly with equals; a mismatch shows the password-error tip and no
                    // progress.
                    String codePsw = Easy4IpComponentApi.instance().AesDecrypt256(AppEnvironment.getInstance().getKey(), device.getPassWord());
                    String inputCode = view.getInputPassword();
                    if (codePsw.equals(inputCode)) {
                        view.showProgress("");
                        DeviceManager.getInstance().checkPermission(device, AppConstant.PERMISSION_FORMAT_TYPE, AppConstant.PERMISSION_FORMAT_VALUE, this);
                    } else {
                        view.showTip(context.getResources().getString(R.string.add_devices_smartconfig_pwd_error));
                    }
                }
                break;
            default:
                break;
        }
    }
}
