package com.mm.android.common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal bar for one day that fills the periods of its {@link TimeBlock}s. With scale 1 the
 * width shows the whole day; a larger scale zooms in, and the progress (milliseconds after
 * midnight) is the time at the left edge.
 */
public class TimeBlockBar extends View {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<TimeBlock> blocks = new ArrayList<TimeBlock>();
    private float scale = 1f;
    private int progress;

    public TimeBlockBar(Context context) {
        this(context, null);
    }

    public TimeBlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
    }

    public void setFillColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setClipRects(List<TimeBlock> list) {
        blocks.clear();
        if (list != null) {
            blocks.addAll(list);
        }
        invalidate();
    }

    public void setScale(float scale) {
        this.scale = scale > 0 ? scale : 1f;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() == 0) {
            return;
        }
        float msPerPx = DAY_MS / (getWidth() * scale);
        for (TimeBlock b : blocks) {
            float left = (b.getStart() - progress) / msPerPx;
            float right = (b.getStop() - progress) / msPerPx;
            canvas.drawRect(Math.max(left, 0), 0, Math.min(right, getWidth()), getHeight(), paint);
        }
    }
}
