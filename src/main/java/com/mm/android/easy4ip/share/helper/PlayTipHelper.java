package com.mm.android.easy4ip.share.helper;

/** The play screen's over-the-window tips; this app shows none, so there is nothing to hide. */
public class PlayTipHelper {
    public static void hideTip() {
    }
}
