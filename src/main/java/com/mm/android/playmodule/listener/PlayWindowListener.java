package com.mm.android.playmodule.listener;

/** A live player screen as its live-share controller sees it: the "sharing" tip over a window. */
public interface PlayWindowListener {
    void showLiveShareTip(int winId, String tip);

    void hideLiveShareTip(int winId);
}
