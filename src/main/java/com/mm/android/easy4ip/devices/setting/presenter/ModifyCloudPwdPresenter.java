/*
 * Handles the cloud password screen. The left title button asks the view to confirm leaving and
 * the right one asks it to save. modifyCloudPassword sends the change through
 * DeviceOperationManager and passes the result code back to the view without reading it.
 */
package com.mm.android.easy4ip.devices.setting.presenter;

import android.view.View;

import com.mm.android.common.baseclass.ResultCallback;
import com.mm.android.easy4ip.devices.setting.view.contract.ModifyCloudPwdView;
import com.mm.android.logic.buss.device.DeviceOperationManager;
import com.mm.android.qcw1000.R;

/** The older cloud-password screen's title buttons and its change in the cloud. */
public class ModifyCloudPwdPresenter implements View.OnClickListener {
    private final ModifyCloudPwdView view;

    public ModifyCloudPwdPresenter(ModifyCloudPwdView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left) {
            view.showExitDialog();
        } else if (v.getId() == R.id.title_right) {
            view.onSaveClick();
        }
    }

    public void modifyCloudPassword(String sn, String oldPwd, String newPwd) {
        DeviceOperationManager.getInstance().modifyCloudPassword(sn, oldPwd, newPwd, new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer code) {
                view.onModifyResult(code);
            }
        });
    }
}
