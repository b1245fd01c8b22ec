package com.mm.android.easy4ip.devices.setting.view.contract;

/** An accessory's (AP's) settings page as ApSettingsPresenter drives it. */
public interface ApSettingsView {
    void onCloudUpgradeResult(boolean hasNewVersion);

    void onMenuAction(int menuId);

    void showMessage(String message, boolean bLong);

    void showDeleteConfirm(int id);

    void closeActivity();
}
