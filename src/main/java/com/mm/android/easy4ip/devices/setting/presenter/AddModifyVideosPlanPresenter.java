/*
 * Routes the slice editor's clicks by view id to AddModifyVideosPlanView, after BasePresenter's
 * own onClick has run.
 */
package com.mm.android.easy4ip.devices.setting.presenter;

import android.view.View;

import com.mm.android.easy4ip.devices.setting.view.contract.AddModifyVideosPlanView;
import com.mm.android.easy4ip.share.base.BasePresenter;
import com.mm.android.qcw1000.R;

/** The slice editor's clicks: back saves the slice, delete removes it, each time row opens its picker. */
public class AddModifyVideosPlanPresenter extends BasePresenter {
    private final AddModifyVideosPlanView view;

    public AddModifyVideosPlanPresenter(AddModifyVideosPlanView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Ids not listed here fall through with no action.
        switch (v.getId()) {
            case R.id.title_left:
                // The title's left button saves instead of just leaving, so going back keeps the
                // edit.
                view.save();
                break;
            case R.id.plan_setting_delete:
                view.delete();
                break;
            case R.id.start_time_layout:
                // Each time row toggles its own picker; the view decides how the pickers show.
                view.toggleFromPicker();
                break;
            case R.id.end_time_layout:
                view.toggleToPicker();
                break;
        }
    }
}
