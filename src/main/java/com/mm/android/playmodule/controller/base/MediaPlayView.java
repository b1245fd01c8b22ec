package com.mm.android.playmodule.controller.base;

import android.support.v4.app.FragmentActivity;

/** A player screen as its controller sees it: its activity, whether it lives, and its orientation sensing. */
public interface MediaPlayView {
    FragmentActivity getHostActivity();

    boolean isActivityAlive();

    void enableOrientationListener();

    void disableOrientationListener();

    /** The screen is closing: orientation sensing stays as it is. */
    void markStopRequested();
}
