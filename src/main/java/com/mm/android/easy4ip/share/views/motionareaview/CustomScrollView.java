package com.mm.android.easy4ip.share.views.motionareaview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** The vertical scroller around the motion area grid; MotionAreaView keeps it from scrolling while a finger edits the grid. */
public class CustomScrollView extends ScrollView {

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
