package com.mm.android.playmodule.utils;

import com.mm.android.mobilecommon.utils.LogUtils;

/** Logs the time of a named moment of a playback screen. */
public class TimeLogger {
    public static void log(String moment) {
        LogUtils.debug("TimeLogger", moment + " " + System.currentTimeMillis());
    }
}
