package com.mm.android.easy4ip.me.localfile;

/** State of the local-file screens shared across them: whether a video has loaded in the player. */
public class LocalFileState {
    public static boolean videoLoaded;
}
