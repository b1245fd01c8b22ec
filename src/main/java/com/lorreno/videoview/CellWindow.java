package com.lorreno.videoview;

import android.graphics.Rect;

/** One window (cell) of the video view. */
public interface CellWindow {
    int getWinID();

    int getWinPos();

    boolean isSelected();

    void setWindowBorder(String color);

    void setWindowRect(Rect rect);

    CellPlayer getPlayer();

    boolean isRunP2p();
}
