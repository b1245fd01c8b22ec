package com.mm.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A grid whose items fall in sections (a day of local files): the header of the section at the
 * top of the view stays drawn over the grid's top while the grid scrolls.
 */
public class StickyGridHeadersGridView extends GridView {
    /** An adapter whose items have section headers. */
    public interface HeadersAdapter {
        String getHeaderText(int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean headersIgnorePadding;

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    /** Whether the sticky header spans the grid's left and right padding. */
    public void setHeadersIgnorePadding(boolean ignore) {
        headersIgnorePadding = ignore;
        invalidate();
    }

    /** The header text over the grid: that of its first visible item, or null. */
    private String getStickyHeaderText() {
        ListAdapter adapter = getAdapter();
        int first = getFirstVisiblePosition();
        if (!(adapter instanceof HeadersAdapter) || first < 0 || first >= adapter.getCount()) return null;
        return ((HeadersAdapter) adapter).getHeaderText(first);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        String text = getStickyHeaderText();
        if (text == null) return;
        int left = headersIgnorePadding ? 0 : getPaddingLeft();
        int right = getWidth() - (headersIgnorePadding ? 0 : getPaddingRight());
        float height = paint.getTextSize() * 2;
        paint.setColor(0xEEF5F5F5);
        canvas.drawRect(left, 0, right, height, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawText(text, left + paint.getTextSize(), height * 0.65f, paint);
    }
}
