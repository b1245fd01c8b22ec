package com.mm.android.easy4ip.share.views;

import android.content.Context;

/** The theme's list divider under each row of a vertical list (orientation 1) or right of each item of a horizontal one (0): the support library's. */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {
    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
