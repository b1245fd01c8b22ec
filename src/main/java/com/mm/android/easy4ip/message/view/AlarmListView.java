/*
 * Callbacks the alarm list's presenter uses to pass it messages, stop refreshing, show toasts and
 * open a chosen alarm.
 */
package com.mm.android.easy4ip.message.view;

import com.mm.android.logic.db.BaseAlarmMessage;

import java.util.List;

/** The alarm list, as AlarmListPresenter drives it. */
public interface AlarmListView {
    void showAlarms(List<BaseAlarmMessage> alarms);

    void stopRefreshing();

    void showToast(String text);

    void showErrorToast(String text, int code);

    void openAlarm(BaseAlarmMessage alarm);
}
