package com.mm.easy4ip.dhcommonlib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A switch icon that can show that its state is still being read: dimmed and not clickable while loading. */
public class PartialLoadView extends ImageView {
    public PartialLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startLoading() {
        setAlpha(0.4f);
        setEnabled(false);
    }

    public void stopLoading() {
        setAlpha(1f);
        setEnabled(true);
    }
}
