/*
 * Declares the notifications the video view sends the screen about each window. They cover
 * selection and layout, dragging and deletion, page changes, zoom and slip gestures, and the
 * player's loading, errors, seeking, sound, recording, PTZ, snapshots and time. Every callback
 * returns nothing, so a listener cannot veto any of them.
 */
package com.lorreno.videoview;

/** What the video view tells the screen about its windows, players and gestures. */
public interface WindowListener {
    void onWindowSelected(int winId, float x, float y);

    void onWindowState(int winId, int maximized);

    void onWindowSizeChanged(int winId, int width, int height);

    void onWindowMoveStatus(int winId, boolean overDeleteArea);

    void onWindowMovePos(int winId, int rawX, int rawY);

    void onWindowDeleted(int winId);

    void onDragStart(int winId);

    void onDragFinished(int winId);

    void onAddCamera(int winId);

    void onCameraReady(int winId);

    void onRemoveCameraSuccess(int winId);

    void onPageChangeStart(int winId, int curPage, int pageSize, PageChange dir);

    void onPageChangeEnd(int winId, int curPage, int pageSize, PageChange dir);

    void onEzoomBegin(int winId);

    void onEzooming(int winId, float scale);

    void onEzoomEnd(int winId);

    void onPtzZoomBegin(int winId);

    void onPtzZooming(int winId, float scale);

    void onPtzZoomEnd(int winId, ZoomType type);

    void onSlipBegin(int winId, Direction dir);

    void onFlinging(int winId, Direction dir);

    void onSlipEnd(int winId, Direction dir);

    void onLoading(int winId);

    void onBegin(int winId);

    /** code: the player's result code; type: 99 address lookup, 3 device login, 0 stream. */
    void onError(int winId, String code, int type);

    /**
     * Carries the same code and type as onError, but with the EventID first and code and type in
     * the opposite order. PlayerResultEvent picks PLAYER_KEY_MISMATCH for type 0 with code "403"
     * and PLAYER_ERROR for every other result.
     */
    void onErrorCallBack(EventID id, int winId, int type, String code);

    void onFinished(int winId);

    void onStopped(int winId);

    void onBadFile(int winId);

    void onAuthChanged(int winId, boolean rtspAuthFailed);

    void onSeekStart(int winId);

    void onSeekSuccess(int winId);

    void onSeekFailed(int winId);

    void onSoundChanged(int winId);

    void onRecordStateChanged(int winId);

    void onRecordFailed(int winId);

    void onPtzStateChanged(int winId);

    void onSnapSuccess(int winId);

    void onSnapFailed(int winId);

    void onPauseOrResume(int winId);

    void onPlayTime(int winId, long time);

    void onFileTime(int winId, long begin, long end);

    void onDataReceived(int winId, int length);
}
