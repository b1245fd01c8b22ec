/*
 * Answers connection questions from the active NetworkInfo: whether it is online, whether it is on
 * Wi-Fi, and the connection type. On Wi-Fi it also sets the mobile-data prompt flags back to true.
 * Every query treats a null context or missing service as offline.
 */
package com.mm.android.mobilecommon.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mm.android.mobilecommon.eventbus.event.MobileNetworkEvent;

/** Connection state queries. */
public class NetworkUtils {
    /**
     * Returns null for a null context, a missing ConnectivityManager, or no active network; the
     * callers treat each case as offline.
     */
    private static NetworkInfo activeInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** ConnectivityManager type of the active connection: 1 Wi-Fi, 0 mobile; -1 when offline. */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeInfo(context);
        // A network that exists but is not connected, such as one still connecting, also counts as
        // -1.
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    /** On Wi-Fi, re-arms the mobile-data prompts of {@link MobileNetworkEvent}. */
    public static void updateWifiState(Context context) {
        // Only sets flags to true. Nothing here sets them to false; off Wi-Fi the method does
        // nothing.
        if (isWifiConnected(context)) {
            MobileNetworkEvent.needMobileTip = true;
            MobileNetworkEvent.needDownloadTip = true;
            MobileNetworkEvent.needMobileNetworkTip = true;
        }
    }
}
