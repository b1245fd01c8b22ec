package com.mm.android.easy4ip.devices.setting.view.contract;

import android.content.Context;

import com.mm.android.logic.db.Device;

/** The time zone and summer time screen (TimeZoneConfigActivity) as TimeZonePresenter drives it. */
public interface TimeZoneView {
    /** Opens the city picker (150) or the summer-time window picker (151). */
    void onNavigate(Context context, int nextRequestCode);

    void onDeviceLoaded(Device device);

    void setSummerTimeEnabled(boolean summerTimeOn);

    /** Shows the text of the string id with the error code. */
    void onDateSetFrom(int resId, int errorCode);

    /** Opens the progress dialog with the text. */
    void onDateSetTo(String text, boolean cancelable);

    boolean isSummerTimeOn();

    /** Closes the progress dialog. */
    void onSaveClick();

    void onClose();

    void resetDefaultTimes();

    void checkChangedAndExit();

    void saveSettings();
}
