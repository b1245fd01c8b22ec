/*
 * Declares the callbacks a screen implements to follow its video view. Almost all of them name the
 * affected window by winId; onPlayerStart and onPlayerStop take no arguments. Five of them return
 * a boolean: onWindowAvailable, onSwapRequested, onDirectionChanged, onDirectionStart and
 * onDirectionEnd. Every other callback returns nothing, so the screen cannot stop those events
 * from going on.
 */
package com.lorreno.videoview;

/**
 * What a screen hears from the controller of its video view: play, record, sound, talk and PTZ
 * state of a window, its time and progress, gestures on it, and page changes. Callbacks returning
 * boolean tell whether the screen consumed the event.
 */
public interface VideoViewListener {
    void onPlayerCleared(int winId);
    void onPlayStateChanged(int winId);
    void onPlayStateRetry(int winId);
    void onWindowLayoutChanged(int winId);
    void onRecordingChanged(int winId);
    void onStreamChanged(int winId);
    void onPlayError(int winId);
    void onPlayerStart();
    void onPlayerStop();
    void onPageChanged(int winId);
    void onWindowPanned(int winId, float delta, float velocity);
    void onWindowLoaded(int winId);
    void onWindowDragged(int winId, float delta);
    void onWindowDragging(int winId, float delta);
    void onWindowScaled(int winId, float scale, float total);
    void onPageSwitched(int winId, int pageCount, int targetPageCount, PageChange pageChange);
    void onPageSwitchEnd(int winId, int index, int totalIndex, PageChange pageChange);
    void onSoundToggled(int winId, boolean hasSound);
    void onTalkToggled(int winId, boolean enabled);
    void onWindowMoved(int winId, float x, float y);
    void onWindowZoomed(int winId, float x, float y);
    void onTimeChanged(int winId, long time);
    void onProgressChanged(int winId, long currentProgress, long totalProgress);
    /**
     * currentZoomType is one of the two ZoomType values, ZoomIn or ZoomOut.
     */
    void onZoomTypeChanged(int winId, ZoomType currentZoomType);
    void onPropertyChanged(int winId, String key, int defaultVal);
    void onChannelChanged(int winId);
    void onWindowSelected(int winId);
    void onWindowIndexChanged(int winId, int curIndex, int destIndex);
    /**
     * Carries the raw EventID with an int status and an untyped payload, so an implementation has
     * to check eventID before it casts var to any type.
     */
    void onPlayerEvent(EventID eventID, int winId, int status, Object var);
    void onSnapshotChanged(int winId);
    void onRecordStateChanged(int winId);
    boolean onWindowAvailable(int winId);
    void onWindowDragEnded(int winId);
    void onSwapChanged(int winId);
    void onTalkChanged(int winId);
    void onPlayerStateChanged(int winId);
    void onPlaybackChanged(int winId);
    void onSoundChanged(int winId);
    void onRecordCountChanged(int winId);
    void onTalkStateChanged(int winId);
    void onPtzStateChanged(int winId);
    void onSoundStateChanged(int winId);
    void onTalkEnabled(int winId);
    void onSpeedChanged(int winId, int speed);
    void onWindowSwapped(int winId, int targetWinId);
    void onRecordStopped(int winId);
    boolean onSwapRequested(int winId, int zOrder);
    /**
     * Three void direction notifications come first, each taking the same winId and Direction as
     * the three boolean ones that follow; only the boolean ones can report that the screen
     * consumed the event.
     */
    void onWindowDirection(int winId, Direction direction);
    void onWindowDirectionChanged(int winId, Direction direction);
    void onWindowDirectionEnd(int winId, Direction direction);
    boolean onDirectionChanged(int winId, Direction direction);
    boolean onDirectionStart(int winId, Direction direction);
    boolean onDirectionEnd(int winId, Direction direction);
    void onWindowStateChanged(int winId);
    void onWindowStopped(int winId);
    void onP2pChanged(int winId);
    void onWindowClicked(int winId);
    void onWindowDoubleClicked(int winId);
    void onWindowLongPressed(int winId);
    void onWindowReleased(int winId);
    void onStreamStarted(int winId);
}
