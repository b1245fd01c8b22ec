package com.mm.android.easy4ip.share;

/** The app's shared constants. */
public class AppConstant {

    /** Cover modes: the last live snapshot kept on the phone (automatic), a picture the user chose, one channel's. */
    public static final int COVER_MODE_AUTO = 0;
    public static final int COVER_MODE_LOCAL = COVER_MODE_AUTO;
    public static final int COVER_MODE_CUSTOM = 1;
    public static final int COVER_MODE_CHANNEL = 2;
    public static final int DEV_COVER_MODE_CHANNEL = COVER_MODE_CHANNEL;
}
