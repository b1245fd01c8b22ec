package com.mm.android.logic.utility;

/** Stream types: a live window's type (0, 1 main; others sub) as the record stream type (1 main, 2 sub). */
public class MediaUtils {
    public static int getStreamType(int liveStreamType) {
        return liveStreamType <= 1 ? 1 : 2;
    }
}
