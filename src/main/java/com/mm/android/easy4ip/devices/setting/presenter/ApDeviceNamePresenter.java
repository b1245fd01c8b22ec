/*
 * Connects the rename screen to DeviceOperationManager. Title clicks go to the view's back or save
 * handlers, and modifyApName sends the new name and reports the result to the view.
 */
package com.mm.android.easy4ip.devices.setting.presenter;

import com.mm.android.common.baseclass.ResultCallback;
import com.mm.android.easy4ip.devices.setting.view.contract.ModifyDevChannelNameView;
import com.mm.android.logic.buss.device.DeviceOperationManager;
import com.mm.android.mobilecommon.widget.CommonTitle;

/** Renames an accessory (AP) of a gateway in the cloud; the screen then stores the name. */
public class ApDeviceNamePresenter implements CommonTitle.TitleClickListener {
    private final ModifyDevChannelNameView view;

    public ApDeviceNamePresenter(ModifyDevChannelNameView view, String devSN) {
        this.view = view;
    }

    @Override
    public void onTitleClick(int position) {
        // Only the left and right title buttons act; any other position is ignored.
        if (position == CommonTitle.LEFT) {
            view.onBackClick();
        } else if (position == CommonTitle.RIGHT) {
            view.onSaveClick();
        }
    }

    /**
     * Whatever the result, the progress dialog is dismissed first. Then SUCCESS stores the name
     * through saveDeviceName, and any other code goes to onSaveError.
     */
    public void modifyApName(String devSN, String apSN, String name) {
        DeviceOperationManager.getInstance().modifyApName(devSN, apSN, name, new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer code) {
                view.dismissProgressDialog();
                if (code == DeviceOperationManager.SUCCESS) {
                    view.saveDeviceName();
                } else {
                    view.onSaveError(code);
                }
            }
        });
    }
}
