/*
 * Declares what a presenter can ask of the chime settings screen: open chime info, report the
 * upgrade check, confirm deletion, show messages with or without a code, toggle progress, close or
 * refresh.
 */
package com.mm.android.easy4ip.devices.setting.view.contract;

import android.content.Context;

/** The chime (bell) settings screen as BellSettingPresenter drives it. */
public interface BellSettingView {
    void openBellInfo(Context context, int flag);

    void onCloudUpgradeResult(boolean hasNewVersion);

    void showDeleteDialog(int flag);

    void showMessage(String message);

    void showMessageWithCode(String message, int code);

    void setProgressVisible(boolean visible);

    void showErrorCode(int code);

    void closePage();

    void refreshDevice();
}
