package com.mm.android.logic.utility;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.mm.uc.PlayWindow;

import java.io.File;

/**
 * Plays one local file (a snapshot's or recording's video) in window 0 of the player: opens it,
 * keeps its position (ms) and speed while the window plays, and holds the screen's sounds.
 */
public class PlaybackManager {
    private static final float MIN_SPEED = 0.125f, MAX_SPEED = 8f;
    private final Activity activity;
    private final SoundPool sounds = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
    private final SparseIntArray soundIds = new SparseIntArray();
    private PlayWindow window;
    private long length, position;
    private float speed = 1f;

    public PlaybackManager(Activity activity) {
        this.activity = activity;
    }

    /** Loads a sound resource into a slot. */
    public void loadSound(int slot, int resId) {
        soundIds.put(slot, sounds.load(activity, resId, 1));
    }

    public void setPlayWindow(PlayWindow window) {
        this.window = window;
    }

    /** Sets the file as the window's source; 1 when it exists, else -1. */
    public int openFile(String path) {
        if (!new File(path).isFile()) return -1;
        window.openFile(0, path);
        length = window.getFileLength(0);
        return 1;
    }

    public long getLength() {
        return length;
    }

    public long getPosition() {
        return position;
    }

    public float getSpeed() {
        return speed;
    }

    /** Starts the file from its beginning at normal speed; 1 when it plays, else the player's code. */
    public int play() {
        position = 0;
        speed = 1f;
        window.setSpeed(0, speed);
        return window.play(0);
    }

    /** Moves on by ms of real time at the speed while the window plays; true when the end is reached (the window then stops). */
    public boolean advance(long ms) {
        if (window.getPlayStatus(0) != 0) return false;
        position = Math.min(length, position + (long) (ms * speed));
        if (position < length) return false;
        window.stop(0);
        return true;
    }

    public void seek(long ms) {
        position = Math.max(0, Math.min(length, ms));
    }

    /** Doubles or halves the speed within 1/8 to 8; returns the new speed. */
    public float changeSpeed(boolean faster) {
        speed = Math.max(MIN_SPEED, Math.min(MAX_SPEED, faster ? speed * 2 : speed / 2));
        window.setSpeed(0, speed);
        return speed;
    }

    public void release() {
        window.stop(0);
        sounds.release();
    }
}
