package com.lorreno.videoview;

/**
 * A player's failure result (code and result type: 99 address, 3 device login, 0 stream). A
 * stream refused for its key (code "403") is the key mismatch.
 */
public class PlayerResultEvent extends PlayerStateEvent {
    public PlayerResultEvent(int playerId, int winId, String code, int type) {
        super(type == 0 && "403".equals(code) ? EventID.PLAYER_KEY_MISMATCH : EventID.PLAYER_ERROR, playerId, winId);
        setError(code, type);
    }
}
