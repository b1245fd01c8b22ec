package com.mm.android.logic.buss.alarm.detection;

import java.util.HashMap;

/** Result of setting a channel's human-detection switches ("humanDetect" or "headerDetect"). */
public interface DetectionCallback {
    void onDetectConfigResult(int resultCode, String deviceSn, int channelNum, HashMap<String, Boolean> map);
}
