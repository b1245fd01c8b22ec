package com.mm.android.logic.task.count;

/** Whether the device has local alarm inputs, and how many. */
public interface AlarmCountCallback {
    void onAlarmLocalCountResult(boolean queryResult, int alarmCount);
}
