/*
 * Routes the cloud-storage safety page's clicks to its view: the title's left button closes the
 * page, the safety row opens the password change, and other ids are ignored.
 */
package com.mm.android.easy4ip.devices.setting.presenter;

import android.view.View;

import com.mm.android.common.title.TitleClickListener;
import com.mm.android.easy4ip.devices.setting.view.contract.CloudStorageSafetyView;
import com.mm.android.qcw1000.R;

/** The cloud-storage safety note: back closes it, the note opens the password change. */
public class CloudStorageSafetyPresenter implements TitleClickListener {
    private final CloudStorageSafetyView view;

    public CloudStorageSafetyPresenter(CloudStorageSafetyView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left) {
            view.close();
        } else if (v.getId() == R.id.cloud_storage_safety) {
            view.openModifyPassword();
        }
    }
}
