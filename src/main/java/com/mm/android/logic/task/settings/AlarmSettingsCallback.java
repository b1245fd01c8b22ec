package com.mm.android.logic.task.settings;

/** The device's alarm push config as the cloud keeps it ({"Result":code,"Content":{...}}). */
public interface AlarmSettingsCallback {
    void onAlarmConfigResult(String config);
}
