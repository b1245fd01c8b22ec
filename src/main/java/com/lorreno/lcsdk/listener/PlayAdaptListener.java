package com.lorreno.lcsdk.listener;

import com.lorreno.lcsdk.LCSDK_PlayListener;

/**
 * The player's listener for one LCSDK_PlayWindow: turns the player's callbacks (keyed by the
 * play context) into LCSDK_PlayListener calls keyed by the window index, letting the window
 * intercept a result first (the P2P-to-REST retry).
 */
public class PlayAdaptListener {

    /** The window's side: may take a player result over, and hears that play began. */
    public interface PlayStatus {
        boolean isInterceptOnPlayerResult(String code, int type);

        void onPlayBegan();
    }

    private final LCSDK_PlayListener listener;
    private final PlayStatus status;
    private int index;

    public PlayAdaptListener(LCSDK_PlayListener listener, PlayStatus status) {
        this.listener = listener;
        this.status = status;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void onPlayerResult(String context, String code, int type) {
        if (status != null && status.isInterceptOnPlayerResult(code, type)) {
            return;
        }
        if (listener != null) {
            listener.onPlayerResult(index, code, type);
        }
    }

    public void onPlayBegan(String context) {
        if (status != null) {
            status.onPlayBegan();
        }
        if (listener != null) {
            listener.onPlayBegan(index);
        }
    }

    public void onBadFile(String context) {
        if (listener != null) {
            listener.onBadFile(index);
        }
    }

    public void onPlayerTime(String context, long time) {
        if (listener != null) {
            listener.onPlayerTime(index, time);
        }
    }

    public void onFileTime(String context, long begin, long end) {
        if (listener != null) {
            listener.onFileTime(index, begin, end);
        }
    }

    public void onRecordStop(String context, int type) {
        if (listener != null) {
            listener.onRecordStop(index, type);
        }
    }
}
