package com.mm.android.easy4ip.devices.setting.view.contract;

/** The slice editor (AddModifyVideosPlanActivity) as AddModifyVideosPlanPresenter drives it. */
public interface AddModifyVideosPlanView {
    void save();

    void delete();

    void toggleFromPicker();

    void toggleToPicker();
}
