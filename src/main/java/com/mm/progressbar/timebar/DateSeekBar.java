package com.mm.progressbar.timebar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/** The playback screen's day time bar; SCALE_LENGTH is its full scale in seconds (one day), the zoom base of a day's records. */
public class DateSeekBar extends SeekBar {
    public static final long SCALE_LENGTH = 86400L;

    public DateSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
