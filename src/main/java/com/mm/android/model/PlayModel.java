package com.mm.android.model;

import android.os.Handler;

import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.play.control.playback.PlaybackCell;
import com.mm.android.manager.PlayManager;
import com.mm.player.CloudPlayParam;

/** The play screen's engine as the playback presenters see it: the device and channel shown, the screen handler, the played window. */
public interface PlayModel extends PlayManager {
    Device getDevice();

    Channel getChannel();

    Handler getHandler();

    /** The day (records and offset) of the window that plays now. */
    void setCurrentCell(PlaybackCell cell);

    void setSelectedWindow(int windowIndex);

    void setFailedWindow(int windowIndex);

    /** Plays a cloud video in window 0 with the cell's span. */
    void bindPlayWindow(PlaybackCell cell, CloudPlayParam param);
}
