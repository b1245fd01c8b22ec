package com.mm.android.playmodule.view;

import com.lorreno.videoview.PlayerController;

/** A player screen as its parts see it: the controller of its video view, and whether it took the last event. */
public interface PlaybackView {
    PlayerController getPlayController();

    boolean isEventConsumed();
}
