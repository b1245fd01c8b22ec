package com.mm.android.easy4ip.share.views.popup;

import android.app.Activity;
import android.app.AlertDialog;

import com.mm.android.easy4ip.share.AppConstant;
import com.mm.android.logic.db.Device;
import com.mm.android.qcw1000.R;

/** The popup with a device's serial number (its code), for reading it off or copying it, or with how to restart a device. */
public class DevCodePopup {
    private AlertDialog dialog;

    public void show(Activity activity, boolean cancelable, AppConstant.PopWindowType type, Device device) {
        if (activity != null && !activity.isFinishing() && type == AppConstant.PopWindowType.DevRestartGuidePop) {
            dialog = new AlertDialog.Builder(activity).setMessage(R.string.add_device_restart_guide).setCancelable(cancelable).create();
            dialog.show();
            return;
        }
        if (activity == null || activity.isFinishing() || device == null) {
            return;
        }
        dialog = new AlertDialog.Builder(activity).setTitle(R.string.device_settings_dev_code)
                .setMessage(device.getSN()).setCancelable(cancelable).create();
        dialog.show();
    }
}
