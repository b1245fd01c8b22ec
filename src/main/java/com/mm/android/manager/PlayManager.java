package com.mm.android.manager;

import com.mm.android.logic.play.control.playback.PlaybackManager;
import com.mm.uc.PlayWindow;

/** The play screen's engine as the SD-card timeline sees it: the window and the playback engine. */
public interface PlayManager {
    PlayWindow getPlayWindow();

    PlaybackManager getPlayerManager();
}
