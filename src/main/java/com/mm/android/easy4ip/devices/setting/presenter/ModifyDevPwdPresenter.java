/*
 * Checks and saves a new password entered in the ModifyDevPwdView. The right title button runs the
 * checks, then shows a confirm dialog or calls save; the dialog's callback also reaches save.
 * release clears view, so later clicks and results are ignored.
 */
package com.mm.android.easy4ip.devices.setting.presenter;

import android.content.Context;
import android.view.View;

import com.mm.android.common.baseclass.ResultCallback;
import com.mm.android.common.customview.DialogUtils;
import com.mm.android.common.utils.PasswordHelper;
import com.mm.android.easy4ip.devices.setting.view.contract.ModifyDevPwdView;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.logic.buss.device.DeviceOperationManager;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.qcw1000.R;
import com.mm.easy4IpApi.Easy4IpComponentApi;

/**
 * Changes the device password (type 0, on the device, after a confirm) or the cloud-storage
 * password (other types, in the cloud). The new password is checked first: both entries equal,
 * 8 to 32 characters, not containing the serial number.
 */
public class ModifyDevPwdPresenter implements View.OnClickListener, DialogUtils.CustomViewListener {
    /**
     * Result codes of PasswordHelper.checkPassword; 60004 is set here and reaches showResult like
     * the checker's own codes.
     */
    private static final int PASSWORD_OK = 60000;
    private static final int PASSWORD_HAS_SN = 60004;
    private final Context context;
    private ModifyDevPwdView view;
    private final String devSN;
    private final int type;

    public ModifyDevPwdPresenter(Context context, ModifyDevPwdView view, String devSN, int type) {
        this.context = context;
        this.view = view;
        this.devSN = devSN;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        // After release every click is ignored.
        if (view == null) {
            return;
        }
        view.hideKeyboard();
        if (v.getId() == R.id.title_left) {
            view.closePage();
        } else if (v.getId() == R.id.title_right) {
            int check = PasswordHelper.checkPassword(view.getNewPwd(), view.getConfirmPwd());
            // The serial check ignores case and runs only after the other checks pass: serial
            // "ab12cd" with password "xxAB12CDyy" gives 60004.
            if (check == PASSWORD_OK && view.getNewPwd().toUpperCase().contains(devSN.toUpperCase())) {
                check = PASSWORD_HAS_SN;
            }
            if (check != PASSWORD_OK) {
                view.showResult(check, "");
            } else if (type == 0) {
                view.showConfirmDialog(context.getString(R.string.device_settings_modify_dev_pwd_confirm));
            } else {
                save();
            }
        }
    }

    /** The confirm dialog's save button. */
    @Override
    public void onClick(DialogUtils dialog, int which) {
        save();
    }

    private void save() {
        view.onMessage(context.getString(R.string.common_msg_wait));
        final String newPwd = view.getNewPwd();
        ResultCallback<Integer> done = new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer code) {
                if (view == null) {
                    return;
                }
                view.hideLoading();
                // The two paths report success differently: the device change by code 0, the cloud
                // change by DeviceOperationManager.SUCCESS.
                boolean ok = type == 0 ? code == 0 : code == DeviceOperationManager.SUCCESS;
                if (ok) {
                    if (type == 0) {
                        // Only a successful device password change updates the local Device, which
                        // stores the AesEncrypt256 output under the app key rather than the typed
                        // text.
                        Device device = DeviceManager.getInstance().getDeviceBySN(devSN);
                        device.setPassWord(Easy4IpComponentApi.instance().AesEncrypt256(AppEnvironment.getInstance().getKey(), newPwd));
                        DeviceManager.getInstance().update(device);
                    }
                    view.showToast(context.getString(R.string.common_pwd_modify_success));
                    view.closePage();
                } else {
                    view.showResult(code, context.getString(R.string.common_pwd_mofify_failed));
                }
            }
        };
        if (type == 0) {
            // The device path sends the locally stored user name together with the old and new
            // passwords.
            Device device = DeviceManager.getInstance().getDeviceBySN(devSN);
            DeviceOperationManager.getInstance().modifyDevicePassword(devSN, device.getUserName(), view.getOldPwd(), newPwd, done);
        } else {
            DeviceOperationManager.getInstance().modifyCloudPassword(devSN, view.getOldPwd(), newPwd, done);
        }
    }

    public void release() {
        // After this, save's callback returns early and clicks are ignored.
        view = null;
    }
}
