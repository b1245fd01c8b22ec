package com.mm.android.easy4ip.devices.setting.view.contract;

/** The older cloud-password screen as ModifyCloudPwdPresenter sees it. */
public interface ModifyCloudPwdView {
    void onModifyResult(int result);

    void showExitDialog();

    void onSaveClick();
}
