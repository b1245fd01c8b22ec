package com.mm.android.mobilecommon.widget.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

/**
 * ViewPager with a page transition effect. Adapters register each page object with
 * {@link #setObjectForPosition} so {@link #findViewFromObject} can find the page's view.
 */
public class JazzyViewPager extends ViewPager {
    public enum TransitionEffect { Standard, ZoomIn }

    private static final float ZOOM_MIN = 0.5f;
    private final SparseArray<Object> objects = new SparseArray<Object>();

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        if (effect == TransitionEffect.ZoomIn) {
            setPageTransformer(true, new PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    float scale = position < -1 || position > 1 ? ZOOM_MIN
                            : ZOOM_MIN + (1 - ZOOM_MIN) * (1 - Math.abs(position));
                    page.setScaleX(scale);
                    page.setScaleY(scale);
                }
            });
        } else {
            setPageTransformer(false, null);
        }
    }

    /** Records (or with null removes) the page object shown at position. */
    public void setObjectForPosition(Object object, int position) {
        if (object == null) {
            objects.remove(position);
        } else {
            objects.put(position, object);
        }
    }

    /** The child view holding the page at position, or null. */
    public View findViewFromObject(int position) {
        Object o = objects.get(position);
        if (o == null || getAdapter() == null) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (getAdapter().isViewFromObject(v, o)) {
                return v;
            }
        }
        return null;
    }
}
