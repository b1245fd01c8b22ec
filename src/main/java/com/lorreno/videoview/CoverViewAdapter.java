package com.lorreno.videoview;

import android.view.View;

/** Gives the view laid over a window (or null for none). */
public interface CoverViewAdapter {
    View getCoverView(int winId);
}
