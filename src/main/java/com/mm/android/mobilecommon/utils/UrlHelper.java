package com.mm.android.mobilecommon.utils;

/**
 * A server entry address as RestApi.init and DeviceControl.initServer take it: host[:port], without
 * its scheme (their protocol argument gives http or https) and trailing slashes.
 */
public class UrlHelper {
    public static String format(String url) {
        if (url == null) {
            return "";
        }
        String u = url.trim();
        if (u.contains("://")) {
            u = u.substring(u.indexOf("://") + 3);
        }
        while (u.endsWith("/")) {
            u = u.substring(0, u.length() - 1);
        }
        return u;
    }
}
