package com.mm.android.dahua.utility;

import android.util.Log;

/** The app's debug log: a tag, a text and an optional error. */
public class LogHelper {
    public static void d(String tag, String msg, Throwable t) {
        Log.d(tag, msg, t);
    }

    public static void i(String tag, String msg, Throwable t) {
        Log.i(tag, msg, t);
    }
}
