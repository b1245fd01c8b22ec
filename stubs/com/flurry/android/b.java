package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics agent (an obfuscated library class name in the code): records
 * nothing.
 */
public class b {
    public static void a(Context context, String key) {
    }

    public static void c(boolean enabled) {
    }

    public static void d(boolean enabled) {
    }
}
