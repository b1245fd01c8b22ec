/*
 * Tells which player and which window an event concerns, plus an optional error code and detail.
 * The package-private setters let same-package code such as PlayerResultEvent add the error after
 * construction or point the event at another player or window.
 */
package com.lorreno.videoview;

/** A player event of one window: state changes, and errors with the player's code and result type. */
public class PlayerStateEvent extends BaseEvent {
    private int playerId;
    private int winId;
    private String errorCode;
    private int errorDetail;

    public PlayerStateEvent(EventID id, int playerId, int winId) {
        super(id);
        this.playerId = playerId;
        this.winId = winId;
    }

    public int getPlayerId() {
        return playerId;
    }

    public int getWinId() {
        return winId;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public int getErrorDetail() {
        return errorDetail;
    }

    void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    void setWinId(int winId) {
        this.winId = winId;
    }

    /**
     * Until this is called, errorCode stays null and errorDetail stays 0.
     */
    void setError(String code, int detail) {
        errorCode = code;
        errorDetail = detail;
    }
}
