/*
 * Declares the calls for the motion regions screen: loaded states, a SparseArray of on or off per
 * region plus one slider value, the three SeekBar events passed on, save and close, and waiting or
 * toast feedback.
 */
package com.mm.android.easy4ip.devices.setting.view.contract;

import android.util.SparseArray;
import android.widget.SeekBar;

/** The door station's motion regions screen (VTOMotionActivity) as DeviceConfigPresenter drives it. */
public interface VTOMotionView {
    void onSettingsLoaded(SparseArray<Boolean> states, int progress);

    void onStartTracking(SeekBar seekBar);

    void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

    void onStopTracking(SeekBar seekBar);

    void onClose();

    void onSaveClick();

    void showWaiting();

    void dismissProgressDialog();

    void showToast(int resId);

    void showToast(int resId, int errorCode);
}
