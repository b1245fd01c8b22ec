/*
 * Declares the calls a presenter makes on the device settings page: navigation and back, confirm
 * and delete dialogs, toasts, error and progress dialogs, cloud-upgrade state and the per-feature
 * rows (tracking, breathing light, log collection, alarm bell, video flip, sharing). Some setters
 * take the device serial along with the state. The boolean getters let the presenter read a switch
 * back from the page rather than keep its own copy. The two hide...Loading calls end the loading
 * state of the flip and the audible-visual rows.
 */
package com.mm.android.easy4ip.devices.setting.view.contract;

import android.content.Context;

/** The device settings page, as SettingPresenter sees it. */
public interface DeviceSettingView {
    /** 203 motion-detection area, 205 device info. */
    void handleDeviceAction(Context context, int actionType);

    void handleBack();

    /** Asks before the action of the button with this id (delete, reboot). */
    void showDeleteDialog(int id);

    void showConfirmDialog(String msg);

    void showCloudUpgradeState(boolean hasUpdate);

    void setUpgradeLoadingVisible(boolean visible);

    void showErrorCode(int resId);

    void updateChannelState(int resId, boolean display);

    void showToast(String msg);

    void showToast(int resId);

    void showSettingDialog(String message, int code);

    void showProgressDialog(int resId, boolean cancelable);

    void dismissProgressDialog();

    void reloadSettings();

    void setIntelligentTrackingState(String sn, boolean enable);

    void setIntelligentTrackingVisible(boolean visible);

    void setShareStateText(boolean isShared);

    void setBreathingLightState(String sn, boolean on);

    void setBreathingLightVisible(boolean visible);

    void setCollectLogState(boolean on);

    void setAlarmBellState(boolean enabled);

    void setVideoFlipState(boolean enable);

    boolean isVideoFlipSelected();

    void hideVideoFlipLoading();

    void hideAudibleVisualLoading();

    boolean isAudibleVisualSelected();

    void onEmptyEvent();
}
