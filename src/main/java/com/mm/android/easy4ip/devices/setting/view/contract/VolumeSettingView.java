/*
 * Declares the calls to load, select, revert and save a chime volume, with a confirm dialog,
 * loading dismissal and an exit check; getSelectedVolume reads back the choice.
 */
package com.mm.android.easy4ip.devices.setting.view.contract;

/** The chime volume screen as VolumeSettingPresenter drives it. */
public interface VolumeSettingView {
    void onSaveResult(boolean result);

    void onVolumeLoaded(int value);

    void showConfirmDialog(String confirm, boolean isSave);

    void onVolumeSelected(int value);

    void showEmptyMessage();

    void dismissLoading();

    void checkAndExit();

    void revertVolume();

    int getSelectedVolume();
}
