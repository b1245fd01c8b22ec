package com.mm.android.logic.buss.alarm.motion;

import java.util.HashMap;
import java.util.LinkedList;

/** Result of a push subscription written to the device itself (20000 = done), with the alarm types' channels sent. */
public interface MotionSettingCallback {
    void onDevicePushConfigResult(int errorNo, int subscribeFlag, HashMap<String, LinkedList<Integer>> map);
}
