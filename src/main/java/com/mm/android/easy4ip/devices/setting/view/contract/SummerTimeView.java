package com.mm.android.easy4ip.devices.setting.view.contract;

import android.content.Context;

/** The summer-time window picker (SummerTimeActivity). */
public interface SummerTimeView {
    /** Opens or closes the pickers of the tab (SummerTimeActivity.TAB_FROM or TAB_TO). */
    void toggleTab(Context context, int tab);

    /** Returns the window chosen. */
    void onConfirm();
}
