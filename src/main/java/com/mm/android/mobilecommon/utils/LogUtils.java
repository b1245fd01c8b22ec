/*
 * Sends messages to android.util.Log. d and debug both log at debug level, log at info, and e at
 * error.
 */
package com.mm.android.mobilecommon.utils;

import android.util.Log;

/** Thin wrapper over android.util.Log. */
public class LogUtils {
    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", so Log always gets a message.
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
