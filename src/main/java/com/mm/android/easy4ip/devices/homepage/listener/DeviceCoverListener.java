package com.mm.android.easy4ip.devices.homepage.listener;

/** Receives the result of a cover page's alarm toggle (CoverSnapTask). */
public interface DeviceCoverListener {
    /** The alarm subscription changed; bToOff is true when it was turned off. */
    void onSubscribeChanged(boolean bToOff);

    /** The toggle failed: resourceId names the message, errorCode the cloud's code. */
    void showErrorAndRefresh(int resourceId, int errorCode);
}
