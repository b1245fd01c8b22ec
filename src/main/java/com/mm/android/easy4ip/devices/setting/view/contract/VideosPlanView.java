package com.mm.android.easy4ip.devices.setting.view.contract;

import com.mm.android.mobilecommon.entity.TimeSlice;

import java.util.ArrayList;
import java.util.HashMap;

/** A day's recording plan screen (VideosPlanSettingActivity) as VideoPlanPresenter drives it. */
public interface VideosPlanView {
    void onSaveResult(int result, HashMap<String, ArrayList<TimeSlice>> plans);

    void onDuplicateModeChanged(boolean isDuplicateMode);

    /** Opens the slice editor on the slice at the position, -1 to add one. */
    void openSliceEditor(int editingPosition);

    int getTitleResId();

    void handleBack();

    void onSaveClicked();

    void showProgress();

    void hideProgress();
}
