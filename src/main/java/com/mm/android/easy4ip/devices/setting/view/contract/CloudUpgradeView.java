/*
 * Declares the calls an upgrade presenter makes on its screen: the version check result, errors
 * tagged with the step they came from, starting or confirming cancel of an upgrade, button states,
 * and status and progress text per device serial.
 */
package com.mm.android.easy4ip.devices.setting.view.contract;

import com.mm.android.logic.params.DeviceVersion;

/** The firmware upgrade screen as CloudUpgradePresenter and CloudUpgradePresenter2 see it. */
public interface CloudUpgradeView {
    void close();

    void onStepError(int errorid, int step);

    void onDeviceVersion(boolean hasNewVersion, DeviceVersion version);

    void startUpgrade();

    void confirmCancel();

    void setButtonClickable(boolean clickable);

    void setUpgradeButtonState(boolean showUpgradeButton);

    /**
     * Status and progress arrive as strings rather than numbers, each tied to the serial number sn
     * of the device reporting them.
     */
    void onUpgradeStatus(String sn, String status, String prgress);
}
