package com.mm.android.playmodule.utils;

import com.mm.android.mobilecommon.utils.LogUtils;

/** Logs when a named step of a player screen happened. */
public class TimeRecorder {
    public static void record(String step) {
        LogUtils.debug("TimeRecorder", step + " " + System.currentTimeMillis());
    }
}
