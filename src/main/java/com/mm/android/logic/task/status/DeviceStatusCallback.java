package com.mm.android.logic.task.status;

import java.util.HashMap;

/** The human-detection state of each queried channel. */
public interface DeviceStatusCallback {
    void onDetectStateResult(int resultCode, HashMap<Integer, Boolean> map, String deviceSn);
}
