/*
 * Plays one file through a PlaybackManager bound to the window: openFile reports the range, play
 * starts a one-second tick on the handler, and each tick advances the manager and reports the
 * position until the manager signals the end. Set the window, handler, listener and playback
 * manager in that order before openFile, because setPlaybackManager passes on the window held at
 * that moment and most methods use these without null checks.
 */
package com.mm.android.logic.play.control.playback;

import android.app.Activity;
import android.os.Handler;

import com.mm.android.logic.utility.ChannelNames;
import com.mm.android.logic.utility.PlaybackManager;
import com.mm.camera.DateTimeValue;
import com.mm.uc.PlayWindow;

/**
 * Plays a local file in a one-window player through a {@link PlaybackManager} and reports range,
 * position (each second while it plays), state, speed and sound to its {@link PlayControlListener}.
 */
public class PlayController {
    private static final long TICK_MS = 1000;
    private final Activity activity;
    private PlayWindow playWindow;
    private Handler handler;
    private PlayControlListener listener;
    private PlaybackManager playbackManager;

    /**
     * Time is reported before the end check, so the final position is shown on the last tick; at
     * the end window 0's state is reported and no further tick is posted.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            boolean ended = playbackManager.advance(TICK_MS);
            reportTime(0);
            if (ended) {
                listener.onStatusChanged(0, playWindow.getPlayStatus(0));
                listener.onPlaybackFinished(0, playWindow.getSelectedWindowIndex());
            } else {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public PlayController(Activity activity) {
        this.activity = activity;
    }

    public void setPlayWindow(PlayWindow playWindow) {
        this.playWindow = playWindow;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setListener(PlayControlListener listener) {
        this.listener = listener;
    }

    public void setPlaybackManager(PlaybackManager playbackManager) {
        this.playbackManager = playbackManager;
        playbackManager.setPlayWindow(playWindow);
    }

    /** Opens the file in window 0: 1 when it can play (its range is reported), else -1. */
    public int openFile(String path) {
        int result = playbackManager.openFile(path);
        if (result == 1) {
            listener.onTimeRangeSet(0, new DateTimeValue(0), new DateTimeValue(playbackManager.getLength()));
            listener.onReady();
        }
        return result;
    }

    /** Plays the opened file from its start in the window. */
    public void play(int index, String name) {
        // A tick already scheduled is removed first, so playing again never runs two ticks at
        // once.
        handler.removeCallbacks(tick);
        int code = playbackManager.play();
        listener.onStatusChanged(index, playWindow.getPlayStatus(index));
        // Any code other than 1 goes to showFailure with text from ChannelNames, and no tick is
        // started.
        if (code != 1) {
            showFailure(index, ChannelNames.getErrorText(code, activity));
            return;
        }
        listener.onLoadResult(true, null);
        listener.onSpeedSelected(index, playbackManager.getSpeed());
        reportTime(index);
        handler.postDelayed(tick, TICK_MS);
    }

    /** The file could not be played: the listener gets the error text. */
    public void showFailure(int index, String text) {
        listener.onLoadResult(false, text);
    }

    public void playFaster(int index) {
        listener.onSpeedSelected(index, playbackManager.changeSpeed(true));
    }

    public void playSlower(int index) {
        listener.onSpeedSelected(index, playbackManager.changeSpeed(false));
    }

    /** Moves to ms from the file's start. */
    public void seekTo(int index, long ms) {
        playbackManager.seek(ms);
        reportTime(index);
        listener.onSeekComplete(index);
    }

    public void stopRecord(int index) {
        playWindow.stopRecord(index);
    }

    public void setSoundEnabled(boolean enabled) {
        if (enabled) {
            playWindow.openAudio(0);
        } else {
            playWindow.stopAudio(0);
        }
        if (listener != null) listener.setSoundState(enabled);
    }

    public void release() {
        // The tick is cancelled before the manager is released, so no tick calls advance on a
        // released manager.
        handler.removeCallbacks(tick);
        playbackManager.release();
    }

    private void reportTime(int index) {
        long length = playbackManager.getLength();
        // Position is scaled to ten-thousandths of the length: 3000 ms into a 12000 ms file gives
        // 3000*10000/12000 = 2500; a zero length reports 0 instead of dividing by zero.
        listener.onTimeChanged(index, new DateTimeValue(length == 0 ? 0 : playbackManager.getPosition() * 10000 / length));
    }
}
