package com.lorreno.videoview;

/** A window event (selection, gestures, layout, pages) from one window, with optional data. */
public class CellMessage extends BaseEvent {
    private final int winId;
    private final Object data;

    public CellMessage(EventID id, int winId) {
        this(id, winId, null);
    }

    public CellMessage(EventID id, int winId, Object data) {
        super(id);
        this.winId = winId;
        this.data = data;
    }

    public int getWinId() {
        return winId;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return "CellMessage " + getEventId() + " win " + winId + " data " + data;
    }
}
