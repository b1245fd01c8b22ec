package com.mm.android.mobilecommon.utils;

/** Normalises a server entry address: adds "http://" when no scheme is given and drops trailing slashes. */
public class UrlHelper {
    public static String format(String url) {
        if (url == null) {
            return "";
        }
        String u = url.trim();
        if (u.length() > 0 && !u.contains("://")) {
            u = "http://" + u;
        }
        while (u.endsWith("/")) {
            u = u.substring(0, u.length() - 1);
        }
        return u;
    }
}
