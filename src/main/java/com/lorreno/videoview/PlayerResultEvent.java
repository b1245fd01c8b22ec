package com.lorreno.videoview;

/** A player's failure result (code and result type: 99 address, 3 device login, 0 stream). */
public class PlayerResultEvent extends PlayerStateEvent {
    public PlayerResultEvent(int playerId, int winId, String code, int type) {
        super(EventID.PLAYER_ERROR, playerId, winId);
        setError(code, type);
    }
}
