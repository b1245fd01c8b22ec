package com.mm.android.logic.buss.alarm.subscribe;

/** Result of saving a device-route push config to the cloud (1 = saved). */
public interface SubscribeCallback {
    void onSaveAlarmConfigResult(int errorNo, int subscribeFlag);
}
