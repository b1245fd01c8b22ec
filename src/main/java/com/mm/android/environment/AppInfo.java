package com.mm.android.environment;

import android.os.Build;

/** Facts about the phone the app runs on, as reported to the cloud. */
public class AppInfo {

    public String getTerminalInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + "; Android " + Build.VERSION.RELEASE;
    }
}
