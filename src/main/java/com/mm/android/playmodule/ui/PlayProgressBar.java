package com.mm.android.playmodule.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.mm.android.playmodule.R;

/**
 * The player screens' time bar with its buttons (play 9, snapshot 7, record 6, sound 3): the
 * playback toolbar plus the states a playback screen puts it in (stopped, at the end, controls
 * enabled or not).
 */
public class PlayProgressBar extends HorizontalPlaybackToolBar {
    private final SeekBar bar;

    public PlayProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        bar = (SeekBar) findViewById(R.id.time_progressbar);
    }

    /** Set up for a record: all buttons reset, nothing played yet. */
    public void initForRecord() {
        resetControls();
    }

    /** After the window stopped: at the start, only play enabled. */
    public void resetToStopped() {
        resetControls();
    }

    public void clearProgress() {
        resetProgress();
    }

    public void moveToEnd() {
        bar.setProgress(bar.getMax());
    }

    /** Play, sound, snapshot and record buttons together. */
    public void setControlEnabled(boolean enabled) {
        setPlayEnabled(enabled);
        setSoundEnabled(enabled);
        setPictureEnabled(enabled);
        setRecordEnabled(enabled);
    }

    /** Snapshot and record buttons. */
    public void setMenuEnabled(boolean enabled) {
        setPictureEnabled(enabled);
        setRecordEnabled(enabled);
    }

    public void setProgressEnabled(boolean enabled) {
        setRecordProgressBarTouchable(enabled);
    }

    public void setSnapshotEnabled(boolean enabled) {
        setPictureEnabled(enabled);
    }

    /** Enables the button with this number (9, 7, 6 or 3). */
    public void setItemEnabled(int button, boolean enabled) {
        View v = button == 9 ? findViewById(R.id.play)
                : button == 7 ? findViewById(R.id.picture)
                : button == 6 ? findViewById(R.id.record)
                : findViewById(R.id.sound);
        v.setEnabled(enabled);
    }
}
