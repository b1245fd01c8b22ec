package com.lorreno.videoview;

/** The video view as its cells and page window manager see it. */
public interface CellVideoView extends EventDispatcher {
    CellWindow createCellWindow();

    boolean isFreezeMode();

    boolean isNeedSelectedPoint();

    /** True while the view takes the touches itself (a window is being dragged). */
    boolean isTouchIntercepted();

    int getWindowWidth();

    int getWindowHeight();

    boolean isMaximized();

    boolean isDragging();

    int getSelectedWinID();
}
