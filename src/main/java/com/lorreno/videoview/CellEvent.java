/*
 * Carries the figures a cell reports often (bytes received, current play time, file start and end
 * times) along with the player and window ids. The setters let one instance be refilled and sent
 * again instead of building a new event for each report.
 */
package com.lorreno.videoview;

/** A frequent player event of a cell (received data, play time, file time); cells reuse one. */
public class CellEvent extends PlayerStateEvent {
    private int dataLength;
    private long time, beginTime, endTime;

    public CellEvent(EventID id, int playerId, int winId) {
        super(id, playerId, winId);
    }

    /**
     * These wrap the inherited id setters so a reused event can be pointed at another event id,
     * player or window before it is sent again.
     */
    public void setEventID(EventID id) {
        setEventId(id);
    }

    public void setPlayerID(int playerId) {
        setPlayerId(playerId);
    }

    public void setWinID(int winId) {
        setWinId(winId);
    }

    public void setDataLength(int length) {
        dataLength = length;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getData() {
        return dataLength;
    }

    public long getPlayTime() {
        return time;
    }

    public long getFileStartTime() {
        return beginTime;
    }

    public long getFileEndTime() {
        return endTime;
    }
}
