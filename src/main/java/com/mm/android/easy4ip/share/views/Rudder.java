/*
 * Draws a circular joystick from three bitmaps (a wheel background, a rotated highlight sector and
 * a knob) and turns touches into eight-way direction events. onSizeChanged derives center,
 * wheelRadius and knobRadius from the view size, and both onDraw and onTouchEvent read them. A
 * press inside the knob starts wheel mode. Each move then repositions the knob, limited to a
 * circle around center, and getDirection maps the finger's angle to a Direction and sets the
 * highlight rotation. Release or cancel recentres the knob and reports Direction.Unkown_Value to
 * the RudderListener.
 */
package com.mm.android.easy4ip.share.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.mm.android.common.util.ClickUtil;
import com.mm.android.common.utils.GeometryUtil;
import com.mm.android.qcw1000.R;
import com.mm.uc.Direction;

@SuppressLint("DrawAllocation")
public class Rudder extends View {

    private int viewWidth, viewHeight;
    private int posX, posY;
    private int maxWidth, maxHeight;
    /**
     * Centre used until onSizeChanged moves it to the middle of the view's top-left square; knob
     * starts as a copy of it.
     */
    private Point center = new Point(100, 100);
    private Point knob;

    /**
     * After init this is half the knob bitmap's height; it is also the inset of the wheel
     * background and the amount taken off the view's half-size to get wheelRadius.
     */
    private float buttonHalf = 60;
    /**
     * Starts at buttonHalf's initial 60 and is replaced in onSizeChanged by 17/40 of wheelRadius;
     * it is both the drawn knob radius and the grab radius checked on ACTION_DOWN.
     */
    private float knobRadius = buttonHalf;

    private Paint paint;

    private Bitmap bgNormal;
    private Bitmap bgHighlight;
    private Bitmap buttonBitmap;

    /**
     * 0 between gestures, TYPE_WHEEL while the knob is held, TYPE_DRAG for moving the view, and 3
     * for a press outside the knob that neither steers nor drags.
     */
    private int dragMode;
    private int downX, downY;
    /**
     * Offset of the press from center, kept for the gesture so the knob does not jump to put its
     * centre under the finger.
     */
    private int offsetX, offsetY;
    private int lastX;
    private int lastY;
    private int wheelRadius = 100;
    /**
     * Clockwise canvas rotation in degrees for the highlight bitmap, written by getDirection.
     */
    private float angle;

    private RudderListener listener = null;
    private boolean highlighted;
    private boolean enabled = true;

    public static final int TYPE_WHEEL = 1;
    public static final int TYPE_DRAG = 2;

    public Rudder(Context context) {
        super(context);
        init();
    }

    public Rudder(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void finalize() throws Throwable {
    }

    /**
     * Rounds radians to whole degrees and folds them into 0..360: negative angles are negated and
     * the rest become 360 minus the angle, e.g. -π/2 gives -90 then 90, and π/4 gives 45 then 315.
     */
    private int radianToAngle(float rad) {
        int angle = (int) Math.round((rad / Math.PI * 180));
        return angle < 0 ? -angle : 180 - angle + 180;
    }

    // 每45°一个扇区，this.angle 为高亮背景的旋转角度
    private Direction getDirection(int angle) {
        // Sectors are centred on multiples of 45 with 0 as Right and values rising
        // counter-clockwise to Up at 90; the stored rotation is 90 minus the sector centre mod
        // 360, e.g. Left_up at 135 gives -45, stored as 315.
        Direction direction = Direction.Left;
        // This branch also takes values below 0 and above 337.5, so both ends of the range count
        // as Right.
        if (angle <= 22.5f || angle > 337.5f) {
            direction = Direction.Right;
            this.angle = 90.0F;
        }
        else if (angle > 22.5f && angle <= 67.5f) {
            direction = Direction.Right_up;
            this.angle = 45.0F;
        }
        else if (angle > 67.5f && angle <= 112.5f) {
            direction = Direction.Up;
            this.angle = 0.0F;
        }
        else if (angle > 112.5f && angle <= 157.5f) {
            direction = Direction.Left_up;
            this.angle = 315.0F;
        }
        else if (angle > 157.5f && angle <= 202.5f) {
            direction = Direction.Left;
            this.angle = 270.0F;
        }
        else if (angle > 202.5f && angle <= 247.5f) {
            direction = Direction.Left_down;
            this.angle = 225.0F;
        }
        else if (angle > 247.5f && angle <= 292.5f) {
            direction = Direction.Down;
            this.angle = 180.0F;
        }
        else if (angle > 292.5f && angle <= 337.5f) {
            direction = Direction.Right_down;
            this.angle = 135.0F;
        }
        return direction;
    }

    private void init() {
        this.setBackgroundColor(Color.TRANSPARENT);
        setKeepScreenOn(true);
        enabled = true;
        paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setAntiAlias(true);
        knob = new Point(center);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // When init runs from a constructor, viewHeight is still 0, so no layout is applied there.
        if (viewHeight != 0) {
            layout(posX, posY, posX + viewWidth, posY + viewHeight);
        }
        if (null == bgNormal) {
            bgNormal = BitmapFactory.decodeResource(getResources(), R.drawable.preview_body_ptzbg_n);
        }

        if (null == bgHighlight) {
            bgHighlight = BitmapFactory.decodeResource(getResources(), R.drawable.preview_body_ptzbg_h);
        }

        if (null == buttonBitmap) {
            buttonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.preview_body_ptzbutton_n);
        }

        // buttonHalf feeds onSizeChanged, so it has to be set before the first size change;
        // knobRadius is left unchanged here.
        buttonHalf = buttonBitmap.getHeight() / 2.0f;
    }

    public void recycleBitmaps() {
        // Bitmaps are recycled and nulled only on API 12 and below; on later versions this call
        // does nothing.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
            if (null != bgNormal) {
                bgNormal.recycle();
                bgNormal = null;
            }

            if (null != bgHighlight) {
                bgHighlight.recycle();
                bgHighlight = null;
            }

            if (null != buttonBitmap) {
                buttonBitmap.recycle();
                buttonBitmap = null;
            }
        }
    }

    /**
     * Limits for the TYPE_DRAG position clamp in onTouchEvent; they take effect only when
     * maxHeight is above 0.
     */
    public void setBounds(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public void setRudderEnabled(boolean isEnabled) {
        // enabled gates onTouchEvent; while it is false, touches are still consumed but ignored.
        ClickUtil.setEnabled(isEnabled, new View[]{this});
        this.enabled = isEnabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // After recycleBitmaps, bgNormal is null and nothing is drawn; a null highlight or
            // knob bitmap throws inside the try and is only printed.
            if (null != bgNormal && !bgNormal.isRecycled()) {
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                Paint bpaint = new Paint();
                bpaint.setAntiAlias(true);

                Rect src = new Rect(0, 0, bgNormal.getWidth(), bgNormal.getHeight());
                // The background square starts at buttonHalf/2 and has side 2*wheelRadius, so it
                // is centred on center: with buttonHalf 40 and a 400x300 view, min is 150,
                // wheelRadius is 130, and the square spans 20..280.
                RectF dst = new RectF(buttonHalf / 2, buttonHalf / 2, buttonHalf / 2 + wheelRadius * 2, buttonHalf / 2 + wheelRadius * 2);
                canvas.drawBitmap(bgNormal, src, dst, bpaint);

                if (highlighted) {
                    canvas.save();
                    // Rotating about center lets one highlight bitmap serve all eight sectors;
                    // save/restore keep the rotation off the knob draw.
                    canvas.translate(center.x, center.y);
                    canvas.rotate(angle);

                    Rect src2 = new Rect(0, 0, bgHighlight.getWidth(), bgHighlight.getHeight());
                    RectF dst2 = new RectF(
                            -wheelRadius,
                            -wheelRadius,
                            +wheelRadius,
                            +wheelRadius);
                    canvas.drawBitmap(bgHighlight, src2, dst2, bpaint);
                    canvas.restore();
                }

                Rect src3 = new Rect(0, 0, buttonBitmap.getWidth(), buttonBitmap.getHeight());
                RectF dst3 = new RectF(knob.x - knobRadius, knob.y - knobRadius,
                        knob.x + knobRadius, knob.y + knobRadius);
                canvas.drawBitmap(buttonBitmap, src3, dst3, bpaint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Half of the smaller side, so the wheel fits a non-square view and sits in its top-left
        // square.
        int min = Math.min(w, h) / 2;

        wheelRadius = (int) (min - buttonHalf / 2.0f);
        // Integer arithmetic truncates, so wheelRadius 130 gives 2210/40 = 55.
        knobRadius = wheelRadius * 17 / 40;
        center.set(min, min);
        // Any size change recentres the knob, including during a gesture.
        knob.set(min, min);
        Log.d("rudder", "mWheelRadius:" + wheelRadius);
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (enabled) {
            int mDistance = GeometryUtil.getDistance(center.x, center.y, event.getX(), event.getY());
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Releasing the knob snaps it back to center and gives the listener a neutral
                    // direction.
                    if (dragMode == TYPE_WHEEL) {
                        highlighted = false;
                        knob = new Point(center);
                        if (listener != null) {
                            listener.onRudderMove(TYPE_WHEEL, Direction.Unkown_Value);
                        }

                    } else if (dragMode == TYPE_DRAG) {
                        int dx = (int) (event.getRawX() - lastX);
                        int dy = (int) (event.getRawY() - lastY);
                        int l = dx + getLeft();
                        int t = dy + getTop();
                        // Half of a 10% growth of the size, e.g. viewWidth 200 gives (220 - 200)/2
                        // = 10, which is added to the new left and top.
                        int offsetx = (int) ((viewWidth * 1.1 - viewWidth) / 2);
                        int offsety = (int) ((viewHeight * 1.1 - viewHeight) / 2);
                        posX = l + offsetx;
                        posY = t + offsety;
                        layout(l + offsetx, t + offsety, posX + viewWidth, posY + viewHeight);
                    }
                    // The reset runs for every mode, so the next gesture starts from dragMode 0.
                    downX = downY = lastX = lastY = 0;
                    dragMode = 0;
                    invalidate();
                    break;
                case MotionEvent.ACTION_DOWN:
                    // A press grabs the knob only inside knobRadius; presses between knobRadius
                    // and knobRadius + 5 set no mode, so dragMode keeps its current value.
                    if (mDistance < knobRadius) {
                        dragMode = TYPE_WHEEL;
                        downX = (int) event.getX();
                        downY = (int) event.getY();
                        offsetX = downX - center.x;
                        offsetY = downY - center.y;

                        lastX = downX;
                        lastY = downY;
                    } else if (mDistance > knobRadius + 5.0f && mDistance <= wheelRadius) {
                        // 按在摇杆外：既不操作摇杆也不拖动控件
                        dragMode = 3;
                    } else if (mDistance > wheelRadius) {
                        dragMode = 3;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (dragMode == TYPE_WHEEL) {

                        // Travel is measured from the press point, not from center, so both the
                        // knob limit and the highlight threshold depend on how far the finger has
                        // moved.
                        int distance = GeometryUtil.getDistance(downX, downY, event.getX(), event.getY());
                        // Within wheelRadius - knobRadius/2 of travel, the knob follows the finger
                        // minus the press offset; beyond that, GeometryUtil.getBorderPoint places
                        // it from center, the same offset-corrected point and that radius.
                        if (distance <= wheelRadius - knobRadius / 2.0f) {
                            knob.set(
                                    (int) event.getX() - offsetX,
                                    (int) event.getY() - offsetY);
                        } else {
                            Point sec = new Point(
                                    (int) event.getX() - (downX - center.x),
                                    (int) event.getY() - (downY - center.y));
                            knob = GeometryUtil.getBorderPoint(center, sec, (int) (wheelRadius - knobRadius / 2.0f));
                        }

                        if (listener != null) {
                            // The direction comes from the angle of the raw finger point around
                            // center and is reported only once travel reaches knobRadius;
                            // highlighted changes only while a listener is set.
                            if (distance >= knobRadius) {
                                highlighted = true;
                                Point pointPress = new Point((int) event.getX(), (int) event.getY());
                                float radian = GeometryUtil.getRadian(center, pointPress);
                                int angle = radianToAngle(radian);
                                Direction direction = getDirection(angle);
                                listener.onRudderMove(TYPE_WHEEL, direction);
                            } else {
                                highlighted = false;
                                listener.onRudderMove(TYPE_WHEEL, Direction.Unkown_Value);
                            }
                        }
                        lastX = (int) event.getX();
                        lastY = (int) event.getY();
                    } else if (dragMode == TYPE_DRAG) {
                        int move_x = (int) (event.getRawX() - lastX);
                        int move_y = (int) (event.getRawY() - lastY);
                        int l = getLeft() + move_x;
                        int b = getBottom() + move_y;
                        int r = getRight() + move_x;
                        int t = getTop() + move_y;
                        // Clamping moves the opposite edge together with the clamped one, so the
                        // view keeps its size; left and top stop at 0, and right and bottom stop
                        // at maxWidth and maxHeight only after setBounds gives maxHeight a
                        // positive value.
                        if (l < 0) {
                            l = 0;
                            r = getWidth();
                        }

                        if (t < 0) {
                            t = 0;
                            b = getHeight();
                        }

                        if (maxHeight > 0) {
                            if (r > maxWidth) {
                                r = maxWidth;
                                l = r - getWidth();
                            }

                            if (b > maxHeight) {
                                b = maxHeight;
                                t = b - getHeight();
                            }
                        }
                        layout(l, t, r, b);
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                    }
                    invalidate();
                    break;
            }
        }
        // Every event is consumed, including while disabled, so touches never reach views behind
        // the rudder.
        return true;
    }

    /**
     * Receives TYPE_WHEEL with a direction on each wheel move, and Direction.Unkown_Value when
     * travel is below knobRadius or the knob is released.
     */
    public interface RudderListener {
        public void onRudderMove(int type, Direction direction);
    }

    public void setRudderListener(RudderListener listener) {
        this.listener = listener;
    }
}
