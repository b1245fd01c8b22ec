package com.mm.android.playmodule.alarmrecord.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** The record grid with pull-to-refresh (down: refresh the day, up: the next page). */
public class PullToRefreshStickyListHeadersGridView extends PullToRefreshBase<GridView> {
    public PullToRefreshStickyListHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        return new GridView(context);
    }
}
