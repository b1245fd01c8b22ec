package com.mm.android.easy4ip.devices.setting.view.contract;

import com.mm.android.mobilecommon.entity.TimeSlice;

import java.util.ArrayList;
import java.util.Map;

/** The weekly recording plan screen (LocalVideosPlanActivity) as LocalVideosPlanPresenter drives it. */
public interface LocalVideosPlanView {
    /** state 20000 on success; values maps channel numbers to their stream ("main" or "extra1"). */
    void onStreamTypeLoaded(int state, Map<Integer, String> values);

    void onPlansLoaded(int state, Map<String, ArrayList<TimeSlice>> plans);

    /** The stream saved, "" when saving failed. */
    void onStreamTypeSaved(String type);

    String getStreamType();

    void showProgress();

    void hideProgress();

    void finishPage();
}
