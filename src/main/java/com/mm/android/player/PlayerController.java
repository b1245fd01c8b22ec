package com.mm.android.player;

import com.mm.android.model.PlayModel;

/** The play screen's engine as the SD-card playback presenter sees it: also the screen's mode. */
public interface PlayerController extends PlayModel {
    int getPlayMode();
}
