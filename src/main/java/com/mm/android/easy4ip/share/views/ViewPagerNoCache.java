package com.mm.android.easy4ip.share.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A ViewPager whose swiping can be turned off and whose pages can be built afresh from the adapter. */
public class ViewPagerNoCache extends ViewPager {
    private boolean pagingEnabled = true;

    public ViewPagerNoCache(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    /** Drops the pages and builds them again from the adapter, showing position. */
    public void refreshPage(int position, boolean smoothScroll) {
        PagerAdapter adapter = getAdapter();
        setAdapter(null);
        setAdapter(adapter);
        setCurrentItem(position, smoothScroll);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
