/*
 * Holds the detection grid as rows of bytes, draws set cells and grid lines scaled to the view,
 * and edits it by touch. setAreas, resetAreas and getAreas copy row by row, so callers never share
 * arrays with the view; setGridSize and clearAreas make a zeroed grid. Editing happens only in
 * mode 0, and bindScrollViews lets a touch keep the surrounding scrollers from taking the drag.
 */
package com.mm.android.easy4ip.share.views.motionareaview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The motion detection grid drawn over the live preview: rows x cols cells, 1 = detected. In mode
 * 0 a finger paints cells: the first cell touched flips, the cells dragged over take its new value.
 * In other modes touches go to the preview under it.
 */
public class MotionAreaView extends View {
    private final Paint cellPaint = new Paint();
    private final Paint linePaint = new Paint();
    private byte[][] areas = new byte[0][0];
    private CustomScrollView vScroll;
    private CustomHScrollView hScroll;
    private View playView;
    /**
     * 0 edits the grid; any other value forwards touches to playView.
     */
    private int mode;
    /**
     * Value a gesture paints, set from the first cell on ACTION_DOWN and written to every cell
     * touched afterwards.
     */
    private byte paintValue;

    public MotionAreaView(Context context) {
        this(context, null);
    }

    public MotionAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cellPaint.setColor(Color.parseColor("#803a86ff"));
        linePaint.setColor(Color.parseColor("#80ffffff"));
    }

    public void bindScrollViews(CustomScrollView vScroll, CustomHScrollView hScroll) {
        this.vScroll = vScroll;
        this.hScroll = hScroll;
    }

    public void setPlayView(View playView) {
        this.playView = playView;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** A new empty grid of the size. */
    public void setGridSize(int rows, int cols) {
        areas = new byte[rows][cols];
        invalidate();
    }

    public void setAreas(byte[][] values) {
        copy(values);
    }

    /** Drops the edits: the grid becomes the given one again. */
    public void resetAreas(byte[][] values) {
        copy(values);
    }

    public void clearAreas() {
        // Keeps the current size, taking the column count from the first row; an empty grid stays
        // empty.
        areas = new byte[areas.length][areas.length == 0 ? 0 : areas[0].length];
        invalidate();
    }

    public byte[][] getAreas() {
        byte[][] out = new byte[areas.length][];
        for (int i = 0; i < areas.length; i++) {
            out[i] = areas[i].clone();
        }
        return out;
    }

    private void copy(byte[][] values) {
        areas = new byte[values.length][];
        for (int i = 0; i < values.length; i++) {
            areas[i] = values[i].clone();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (areas.length == 0 || areas[0].length == 0) {
            return;
        }
        // Cell size in pixels, e.g. width 660 with 22 columns gives 30 per cell.
        float w = getWidth() / (float) areas[0].length, h = getHeight() / (float) areas.length;
        for (int r = 0; r < areas.length; r++) {
            for (int c = 0; c < areas[r].length; c++) {
                if (areas[r][c] != 0) {
                    canvas.drawRect(c * w, r * h, (c + 1) * w, (r + 1) * h, cellPaint);
                }
            }
            // Lines sit on the top edge of each row and the left edge of each column.
            canvas.drawLine(0, r * h, getWidth(), r * h, linePaint);
        }
        for (int c = 0; c < areas[0].length; c++) {
            canvas.drawLine(c * w, 0, c * w, getHeight(), linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode != 0) {
            // Touches reach the preview only if one is set; otherwise they are not consumed.
            return playView != null && playView.dispatchTouchEvent(event);
        }
        // Nothing to edit or no size yet; the event is still taken so the gesture stays here.
        if (areas.length == 0 || areas[0].length == 0 || getWidth() == 0 || getHeight() == 0) {
            return true;
        }
        // Clamped so a drag past the edge paints the edge cell; e.g. height 300, 18 rows and y 100
        // give row 6.
        int r = Math.max(0, Math.min(areas.length - 1, (int) (event.getY() * areas.length / getHeight())));
        int c = Math.max(0, Math.min(areas[0].length - 1, (int) (event.getX() * areas[0].length / getWidth())));
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (vScroll != null) {
                // Keeps the scrollers from intercepting the rest of this gesture, so the drag
                // paints cells instead of scrolling.
                vScroll.requestDisallowInterceptTouchEvent(true);
            }
            if (hScroll != null) {
                hScroll.requestDisallowInterceptTouchEvent(true);
            }
            // The first cell flips: an empty cell starts painting 1, a set cell 0.
            paintValue = (byte) (areas[r][c] == 0 ? 1 : 0);
        }
        // Runs for down, move and up alike, so the first cell also gets the flipped value.
        areas[r][c] = paintValue;
        invalidate();
        return true;
    }
}
