package com.mm.android.playmodule.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/** Short sounds of a player screen (the shutter of a snapshot), loaded by number and played on demand. */
public class SoundHelper {
    private final Context context;
    private final SoundPool pool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
    private final SparseIntArray sounds = new SparseIntArray();

    public SoundHelper(Context context) {
        this.context = context;
    }

    public void load(int id, int rawRes) {
        sounds.put(id, pool.load(context, rawRes, 1));
    }

    public void play(int id) {
        if (sounds.indexOfKey(id) >= 0) {
            pool.play(sounds.get(id), 1f, 1f, 0, 0, 1f);
        }
    }

    public void release() {
        pool.release();
    }
}
