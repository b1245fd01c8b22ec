package com.mm.android.easy4ip.devices.setting.view.contract;

import java.util.HashMap;

/** The alarm push switches screen (AlarmMessageSwitchActivity) as AlarmSettingPresenter2 drives it. */
public interface AlarmSettingView {
    void onAlarmChanged(String key, int channelNum, boolean isCancelPush);

    void updateAlarmLocalChannels(HashMap<Integer, Boolean> alarmChannels);

    void setMotionDetectSelected(boolean isSelected);

    void onAlarmLocalCount(boolean isSupport, int localNum);

    /** Shows the text of the string id. */
    void onChannelAction(int resId);

    /** Shows the text of the string id with the error code. */
    void onChannelValue(int resId, int errorCode);

    /** Opens the progress dialog with the text of the string id. */
    void onChannelToggle(int resId, boolean cancelable);

    void refreshAlarmLocalState(String alarmConfig);

    void onEventAction(String text, int errorCode);

    void onVideoEventChanged(String type, int channel, boolean isCancelPush);

    void setHumanoidSelected(String devSn, boolean isSelected);

    void setPirLayoutVisible(boolean isVisible);

    void setSensitivityText(String text);

    void setPirSelected(boolean isSelected);

    void onSettingAction(String text);

    void setLinkageWhiteLightSelected(boolean isSelected);

    void onSelectedItem(String alarmConfig);

    void setHumanoidLayoutVisible(boolean isVisible);

    boolean isMotionDetectSelected();

    boolean isLinkageWhiteLightSelected();

    void hideSensitivityProgress();

    /** Shows the waiting state while the alarm config loads. */
    void showDefaultAlarmLocal();

    /** Ends the waiting state. */
    void refreshView();

    void initAlarmLocalList();
}
