package com.mm.android.easy4ip.devices.setting.view.contract;

import java.util.HashMap;

/** The alarm message channel list of a multi-channel device (AlarmMessageChannelsActivity) as AlarmSettingPresenter drives it. */
public interface AlarmView {
    void showProgress(int resId, boolean cancelable);

    void dismissProgress();

    void showToast(int resId);

    /** Shows the text of the string id with the error code. */
    void showErrorToast(int resId, int errorCode);

    /** The push of the alarm type on the local alarm input was set (isCancel: turned off). */
    void updateAlarmSwitch(String alarmType, int index, boolean isCancel);

    /** The device's alarm push config can't be read (none kept, or not opened). */
    void showUnsupported();

    /** The alarm push config kept on the phone ({"Result","Content"}). */
    void showLocalConfig(String config);

    /** The push config as the cloud answered it. */
    void showServerConfig(String config);

    /** The device's local alarm inputs: whether it has any, and how many. */
    void showPirState(boolean supported, int count);

    /** The same, as the device's alarm state answers it. */
    void updateAlarmState(boolean supported, int count);

    /** The push switch of each local alarm input. */
    void showAlarmConfig(HashMap<Integer, Boolean> states);
}
