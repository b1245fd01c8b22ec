/*
 * Draws a half-disc split into a central zone and five 36° sectors, shows each zone's on/off
 * state, and shades a ring out to a distance set by setDistance. onMeasure sets radius to half the
 * width and the height to radius, so only the upper half of the circle is visible. onDraw layers
 * the centre fill, grey arcs over any of zones 0..4 that are off, the grid, the zone labels and
 * the 5FT/20FT marks. drawZones also rebuilds zoneRects, which onTouchEvent uses to toggle a
 * tapped zone and send the whole state map to the StatesListener. zoneStates must hold keys 0..5,
 * because reads unbox them.
 */
package com.mm.android.easy4ip.share.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

public class VTOMotionView extends View {
    /**
     * 绘制边线的画笔
     */
    private Paint borderPaint;

    /**
     * 绘制区域标识的画笔
     */
    private Paint labelPaint;

    /**
     * 绘制头标识的画笔
     */
    private Paint titlePaint;

    /**
     * 绘制填充的画笔
     */
    private Paint activePaint;
    /**
     * Stroke paint for the off-zone overlay; its width is set from radius on each draw.
     */
    private Paint arcPaint;

    /**
     * 绘制填充的画笔
     */
    private Paint centerPaint;


    /**
     * View控件大小，等于半径的两倍
     */
    private int viewSize;

    /**
     * 半径
     */
    private int radius;

    /**
     * 激活区域对应的半径
     */
    private int activeRadius;

    /**
     * 已选区域的半径
     */
    private int savedRadius = 0;

    /**
     * 存储各个区域的矩形坐标
     */
    private SparseArray<Rect> zoneRects = new SparseArray<>();

    /**
     * 存储各个区域选中状态
     */
    private SparseArray<Boolean> zoneStates = new SparseArray<>();

    /**
     * Must be set before the first touch, because onTouchEvent calls it without a null check.
     */
    private StatesListener listener;

    public VTOMotionView(Context context) {
        this(context, null);
    }

    public VTOMotionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VTOMotionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        // borderPaint
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3f);

        // labelPaint
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setStrokeWidth(3f);
        labelPaint.setTextSize(30);
        labelPaint.setTextAlign(Paint.Align.CENTER);

        // titlePaint
        titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setColor(Color.WHITE);
        titlePaint.setStyle(Paint.Style.FILL);
        titlePaint.setStrokeWidth(1f);
        titlePaint.setTextSize(35);
        titlePaint.setTextAlign(Paint.Align.CENTER);

        // activePaint
        activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        activePaint.setColor(Color.parseColor("#ff16a1f5"));
        activePaint.setStyle(Paint.Style.FILL);

        // arcPaint
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setColor(Color.parseColor("#2F4F4F"));
        arcPaint.setStyle(Paint.Style.STROKE);

        // centerPaint
        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setColor(Color.parseColor("#2F4F4F"));
        centerPaint.setStyle(Paint.Style.FILL);
        // zones 0-4默认开启，zone5关闭
        for (int index = 0; index < 6; index++) {
            zoneStates.put(index, true);
            if (index == 5) {
                zoneStates.put(index, false);
            }
        }
    }

    /**
     * 关闭区域的覆盖
     */
    private void drawZoneArcs(Canvas canvas) {
        // 扇形
        RectF rectF = new RectF(radius * 2 / 7, radius * 2 / 7, radius * 2 - radius * 2 / 7, radius * 2 - radius * 2 / 7);
        // The stroke is centred on the rectangle's circle, inset 2r/7 and so of radius 5r/7, and
        // its 4r/7 width covers exactly the ring from 3r/7 to r.
        arcPaint.setStrokeWidth(radius * 4 / 7);
        // zones 0-4
        for (int index = 0; index < 5; index++) {
            if (!zoneStates.get(index)) {
                // Android arc angles run clockwise from 3 o'clock, so 180 + index*36 walks the
                // upper half from left to right: zone 0 spans 180..216 and zone 4 spans 324..360.
                canvas.drawArc(rectF, 180 + index * 36, 36, false, arcPaint);
            }
        }
    }

    /**
     * 中心半径的填充
     */
    private void drawCenter(Canvas canvas) {
        // 未传距离参数，初始中心状态
        if (activeRadius == 0) {
            // Before any distance is set, the whole disc takes the centre colour.
            canvas.drawCircle(radius, radius, radius, centerPaint);
        } else {
            // 实时距离
            canvas.drawCircle(radius, radius, activeRadius, activePaint);
            // 静默距离
            canvas.drawCircle(radius, radius, radius * (3) / 7, centerPaint);
        }
    }

    /**
     * 边线
     */
    private void drawGrid(Canvas canvas) {
        // The outer circle is drawn 2 px inside r so its 3 px stroke stays within the view's top
        // edge.
        canvas.drawCircle(radius, radius, radius - 2, borderPaint);
        canvas.drawCircle(radius, radius, radius * (6) / 7 - 2, borderPaint);
        canvas.drawCircle(radius, radius, radius * (3) / 7 - 2, borderPaint);
        // 半径线
        canvas.save();
        // Each line runs from the top edge down to 4r/7, that is from the outer circle to the 3r/7
        // circle; rotating by -54 and then 36 three times puts the lines at -54, -18, 18 and 54
        // degrees from vertical, the borders of the five sectors.
        canvas.rotate(-54, radius, radius);
        canvas.drawLine(radius, 0, radius, radius * (4) / 7, borderPaint);
        canvas.rotate(36, radius, radius);
        canvas.drawLine(radius, 0, radius, radius * (4) / 7, borderPaint);
        canvas.rotate(36, radius, radius);
        canvas.drawLine(radius, 0, radius, radius * (4) / 7, borderPaint);
        canvas.rotate(36, radius, radius);
        canvas.drawLine(radius, 0, radius, radius * (4) / 7, borderPaint);
        canvas.restore();
    }

    /**
     * 头尾标识
     */
    private void drawLabels(Canvas canvas) {
        Paint.FontMetricsInt fontMetricsInt = titlePaint.getFontMetricsInt();

        Rect zone1 = new Rect(radius - radius * (3) / 14, 0, radius + radius * (3) / 14, radius / 14);
        // Baseline that centres the text in the box: subtracting the font's top and bottom metrics
        // from top + bottom and halving puts the middle of the glyph span at the middle of the
        // box.
        int headY = (zone1.bottom + zone1.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
        // The top of the outer circle is marked 20FT and the top of the 3r/7 circle 5FT, the same
        // range setDistance maps to r and 3r/7.
        canvas.drawText("20FT", zone1.centerX(), headY, titlePaint);

        Rect zone2 = new Rect(radius - radius * (3) / 14, radius * (4) / 7 - radius / 14,
                radius + radius * (3) / 14, radius * (4) / 7);
        int tailY = (zone2.bottom + zone2.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
        canvas.drawText("5FT", zone2.centerX(), tailY, titlePaint);
    }

    /**
     * 区域
     */
    private void drawZones(Canvas canvas) {
        // Boxes are recomputed from radius on every draw; onTouchEvent hit-tests against them, so
        // before the first draw no tap changes a state.
        zoneRects.put(0, new Rect(radius * (3) / 7 - radius * (3) / 14, radius - radius * (3) / 7,
                radius * (3) / 7 + radius * (3) / 14, radius));
        zoneRects.put(1, new Rect(radius * (5) / 7 - radius * (3) / 14 - radius * (1) / 14,
                radius - radius * (6) / 7 + radius * (1) / 7,
                radius * (5) / 7 + radius * (3) / 14 - radius * (1) / 14,
                radius - radius * (3) / 7 + radius * (1) / 7));
        zoneRects.put(2, new Rect(radius - radius * (3) / 14, radius * (1) / 7,
                radius + radius * (3) / 14, radius * (4) / 7));
        zoneRects.put(3, new Rect(radius * (4) / 7 + radius * (5) / 7 - radius * (3) / 14 + radius * (1) / 14,
                radius - radius * (6) / 7 + radius * (1) / 7,
                radius * (4) / 7 + radius * (5) / 7 + radius * (3) / 14 + radius * (1) / 14,
                radius - radius * (3) / 7 + radius * (1) / 7));
        zoneRects.put(4, new Rect(radius * 8 / 7 + radius * (3) / 7 - radius * (3) / 14, radius - radius * (3) / 7,
                radius * 8 / 7 + radius * (3) / 7 + radius * (3) / 14, radius));
        zoneRects.put(5, new Rect(radius - radius * (3) / 14, radius - radius * (3) / 14,
                radius + radius * (3) / 14, radius));

        Paint.FontMetricsInt fontMetricsInt = labelPaint.getFontMetricsInt();
        for (int index = 0; index < zoneRects.size(); index++) {
            Rect zone = zoneRects.get(index);
            int baseline = (zone.bottom + zone.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
            // Zone 5's label reads Off whatever its stored state.
            String str = "Zone" + (index + 1) + (zoneStates.get(index) ? " On" : " Off");
            if (index == 5) {
                str = "Zone" + (index + 1) + " Off";
            }
            canvas.drawText(str, zone.centerX(), baseline, labelPaint);
        }
    }

    /**
     * 设置活动半径距离
     *
     * @param parking 距离（5~20）
     * @return 总是返回false
     */
    public boolean setDistance(int parking) {
        // Out-of-range values change nothing; the return value is false either way, so a caller
        // cannot learn from it whether the distance was applied.
        if (parking < 5 || parking > 20) {
            return false;
        }
        // Maps 5..20 linearly onto 3r/7..r in integer steps, e.g. radius 350 and a value of 11
        // give 150 + 200*6/15 = 150 + 80 = 230; before the first measure radius is 0, so the
        // result is 0.
        activeRadius = radius * (3) / 7 + radius * (4) / 7 * (parking - 5) / 15;
        savedRadius = activeRadius;
        zoneStates.put(5, false); // zone5置灰
        postInvalidate();
        return false;
    }

    /**
     * 返回zones的状态
     *
     * @return SparseArray
     */
    public SparseArray<Boolean> getStates() {
        // Returns the live map, so later taps and any changes made through it are shared with the
        // caller.
        return zoneStates;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCenter(canvas);     // 中心半径的填充
        drawZoneArcs(canvas);    // 关闭区域的覆盖
        drawGrid(canvas);       // 边线
        drawZones(canvas);      // 区域
        drawLabels(canvas);     // 头尾标识
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the width spec is used; the height is forced to half the width.
        viewSize = MeasureSpec.getSize(widthMeasureSpec);
        radius = viewSize / 2;
        setMeasuredDimension(viewSize, radius);
        // Every measure pass clears activeRadius, so a distance set earlier is no longer drawn
        // until setDistance runs again.
        activeRadius = 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only the first zone containing the tap changes; zone 5 is only ever set to off,
                // while the others flip.
                for (int index = 0; index < zoneRects.size(); index++) {
                    Rect zone = zoneRects.get(index);
                    if (zone.contains((int) event.getX(), (int) event.getY())) {
                        if (index == 5) {
                            zoneStates.put(index, false); // zone5置灰
                        } else {
                            zoneStates.put(index, !zoneStates.get(index)); // 切换状态反色
                        }
                        invalidate();
                        break;
                    }
                }
                // The listener is notified on every press, even one outside all zones.
                listener.onStatesChanged(zoneStates);
                break;
        }
        return true;
    }

    public void setInitArea(SparseArray<Boolean> states) {
        boolean visible = false;
        // Only checks whether any of keys 0..5 in the given map is on; the map is not stored. If
        // all are off, zone 5 is set off and activeRadius is cleared, which refills the whole disc
        // with the centre colour.
        for (int index = 0; index < 6; index++) {
            if (states.get(index)) {
                visible = true;
                break;
            }
        }
        if (!visible) {
            // zone5置灰
            zoneStates.put(5, false);
            activeRadius = 0;
        }
        postInvalidate();
    }

    public void setStates(SparseArray<Boolean> states) {
        // The caller's map replaces the internal one instead of being copied, and it must contain
        // keys 0..5.
        zoneStates = states;
        postInvalidate();
    }

    public interface StatesListener {
        void onStatesChanged(SparseArray<Boolean> states);
    }

    public void setListener(StatesListener listener) {
        this.listener = listener;
    }
}
