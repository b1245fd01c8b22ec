package com.mm.android.mobilecommon.widget.jazzyviewpager;

import android.content.Context;
import android.widget.FrameLayout;

/** Frame that may wrap one page of a {@link JazzyViewPager}; the page is its first child. */
public class OutlineContainer extends FrameLayout {
    public OutlineContainer(Context context) {
        super(context);
    }
}
