package com.mm.android.playmodule.view;

/** Told when it is added to a player screen and when the screen goes away. */
public interface PlayLifecycleListener {
    void onAdded();

    void onDestroy();
}
