/*
 * Draws an on-screen joystick: a ring background, an optional direction arrow and a movable knob,
 * all sized from the view's dimensions in onSizeChanged. onTouchEvent sorts each press by its
 * distance from the center into one of two modes. A press in the inner half drags the knob and
 * keeps reporting direction changes, while a press on the outer ring only shows the arrow and
 * reports one committed direction on release. Both modes turn a touch point into a Direction by
 * passing angleBetween's radians through toDegrees and directionFromAngle, which also sets the
 * arrow rotation that onDraw uses. The three bitmaps are static, so every instance shares them
 * until recycleBitmaps releases them.
 */
package com.mm.android.playmodule.ui;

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
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorreno.videoview.Direction;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.playmodule.PlayModuleResources;

@SuppressLint("DrawAllocation")
public class Rudder extends View {
    /**
     * Static and shared by all instances: decoded once in initView and released by recycleBitmaps,
     * after which onDraw draws nothing until a new instance decodes them again.
     */
    private static Bitmap defaultBitmap; // 默认
    private static Bitmap arrowBitmap; // 箭头
    private static Bitmap buttonBitmap; // 球面
    /**
     * Knob center in view coordinates; put back at the center on release, on disable and on
     * resize.
     */
    private Point thumbPosition; // 球中心点位置
    /**
     * Radius of the ring and arrow images, recomputed in onSizeChanged; it also sets the touch
     * zones, with the inner half dragging the knob and the outer half counting as the ring.
     */
    private int outerRadius = 100; // 圆环半径
    private int downX; // 按下时的位置
    private int downY;
    /**
     * Kept so the knob keeps the same offset from the finger as at the press, instead of its
     * center jumping under the finger.
     */
    private int offsetX; // 按钮中心与按下时位置的偏移量
    private int offsetY;
    /**
     * Canvas rotation in degrees clockwise, set as a side effect of directionFromAngle: 0 for Up,
     * 90 for Right, 180 for Down, 270 for Left.
     */
    private float arrowAngle;
    private boolean arrowVisible; // 箭头是否可见

    private Paint paint; // 画笔
    private Point center = new Point(100, 100); // 底盘中心点
    /**
     * Half the knob bitmap height, used only to shrink the ring in onSizeChanged; thumbRadius is
     * the radius the knob is actually drawn at.
     */
    private float buttonRadius = 60;
    private float thumbRadius = 60;
    /**
     * 0 when idle or when the press landed outside the ring, 1 while dragging the knob, 2 while
     * pressing the ring; move and up events do nothing in state 0.
     */
    private int touchState; // 触摸状态

    private RudderListener listener = null;
    /**
     * Checked first in onTouchEvent; while false every touch is consumed with no effect.
     */
    private boolean controlEnabled = true;

    public Rudder(Context context) {
        super(context);
        initView();
    }

    public Rudder(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    // 操作事件回调接口
    public interface RudderListener {
        /**
         * On a press inside the ring, onTouchDown comes first. A knob drag then calls
         * onDirectionChange on each move, with null inside the dead zone and at the end. A ring
         * press calls onDirectionCommit once at release, then onTouchUp.
         */
        void onTouchDown();

        void onDirectionChange(Direction direction);

        void onTouchUp();

        void onDirectionCommit(Direction direction);
    }

    /**
     * 根据两点坐标求两点连线与水平方向的夹角(弧度制,顺时针)
     */
    public static float angleBetween(Point a, Point b) {
        // Screen y grows downward, so b below a gives a positive angle and b above gives a
        // negative one, within -π..π; b directly above a gives -π/2.
        float xDiff = b.x - a.x;
        float yDiff = b.y - a.y;
        float length = (float) Math.sqrt((xDiff * xDiff) + (yDiff * yDiff));
        float angle = (float) Math.acos(xDiff / length);
        angle = (b.y < a.y ? -1 : 1) * angle;
        return angle;
    }


    //弧度值转角度值，逆时针为负，顺时针为正
    private int toDegrees( float angle) {
        // Converts to counterclockwise degrees with right at 0/360. Above the center, -90 becomes
        // 90 (up); below it, 90 becomes 360 - 90 = 270 (down). Directly right, 0 becomes 360;
        // directly left, 180 stays 180.
        int temp = (int)Math.round((angle / Math.PI * 180));
        if (temp < 0) {
            temp = -temp;
        } else {
            temp = 180 - temp;
            temp += 180;
        }

        return temp;
    }

    /**
     * 根据角度判断方向
     */
    private Direction directionFromAngle(int angle) {
        // Left is kept only if no range matches, but every value toDegrees can produce (0 to 360)
        // falls in a range below, so arrowAngle is updated too.
        Direction direction = Direction.Left;

        if (AppEnvironment.getInstance().supportsEightDirections()) {

            // Eight 45-degree sectors centered on the axes and diagonals; for example 60 falls in
            // 22.5..67.5, giving Right_up with the arrow turned 45 degrees clockwise.
            if (angle <= 22.5 || angle > 337.5) {
                direction = Direction.Right;
                arrowAngle = 90;
            } else if (angle > 22.5 && angle <= 67.5) {
                direction = Direction.Right_up;
                arrowAngle = 45;
            } else if (angle > 67.5 && angle <= 112.5) {
                direction = Direction.Up;
                arrowAngle = 0;
            } else if (angle > 112.5 && angle <= 157.5) {
                direction = Direction.Left_up;
                arrowAngle = 315;
            } else if (angle > 157.5 && angle <= 202.5) {
                direction = Direction.Left;
                arrowAngle = 270;
            } else if (angle > 202.5 && angle <= 247.5) {
                direction = Direction.Left_down;
                arrowAngle = 225;
            } else if (angle > 247.5 && angle <= 292.5) {
                direction = Direction.Down;
                arrowAngle = 180;
            } else if (angle > 292.5 && angle <= 337.5) {
                direction = Direction.Right_down;
                arrowAngle = 135;
            }
        } else {
            // Four 90-degree sectors: 46..135 Up, 136..225 Left, 226..315 Down, and everything
            // else, including 0 and 360, Right.
            if (angle > 45 && angle <= 315) {
                if (angle > 45 && angle <= 135) {
                    direction = Direction.Up;
                    arrowAngle = 0;
                } else if (angle > 135 && angle <= 225) {
                    direction = Direction.Left;
                    arrowAngle = 270;
                } else if (angle > 225 && angle <= 315) {
                    direction = Direction.Down;
                    arrowAngle = 180;
                }
            } else {
                direction = Direction.Right;
                arrowAngle = 90;
            }
        }
        return direction;
    }

    private void initView() {
        LogUtils.debug("RUDDER", "init: ");

        setBackgroundColor(Color.TRANSPARENT);
        // Keeps the display awake while the joystick is on screen.
        setKeepScreenOn(true);
        controlEnabled = true;
        paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setAntiAlias(true);
        // A copy of center, so set() calls on thumbPosition never move the center itself.
        thumbPosition = new Point(center);
        setFocusable(true);
        setFocusableInTouchMode(true);

        if (defaultBitmap == null) {
            defaultBitmap = BitmapFactory.decodeResource(getResources(),
                    PlayModuleResources.drawable.play_module_cloudstage_direction_default);
        }
        if (arrowBitmap == null) {
            arrowBitmap = BitmapFactory.decodeResource(getResources(),
                    PlayModuleResources.drawable.play_module_cloudstage_direction_up);
        }
        if (buttonBitmap == null) {
            buttonBitmap = BitmapFactory.decodeResource(getResources(),
                    PlayModuleResources.drawable.play_module_cloudstage_direction_button);
        }
        // Needs buttonBitmap already decoded; onSizeChanged uses this half height to size the
        // ring.
        buttonRadius = buttonBitmap.getHeight() / 2.0f;
    }

    /**
     * Releases the shared bitmaps for every Rudder instance, not just this one, and each existing
     * instance stops drawing afterwards.
     */
    public void recycleBitmaps() {
        LogUtils.debug("RUDDER", "unit: ");

        if (defaultBitmap != null) {
            defaultBitmap.recycle();
            defaultBitmap = null;
        }
        if (arrowBitmap != null) {
            arrowBitmap.recycle();
            arrowBitmap = null;
        }
        if (buttonBitmap != null) {
            buttonBitmap.recycle();
            buttonBitmap = null;
        }
    }

    public void setControlEnabled(boolean enable) {
        // Only a change from enabled to disabled drops an active gesture: the knob is recentered,
        // the arrow hidden, and the listener told the direction ended.
        if (controlEnabled == true && enable == false) {
            arrowVisible = false;
            thumbPosition = new Point(center);
            invalidate();
            if (listener != null) {
                listener.onDirectionChange(null);
                listener.onTouchUp();
            }
        }
        setEnabled(enable);
        // Half transparency marks the disabled state.
        setAlpha(enable ? 1.0f : 0.5f);
        controlEnabled = enable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn once the shared bitmaps have been released.
        if (defaultBitmap == null || (defaultBitmap != null && defaultBitmap.isRecycled())) {
            return;
        }

        try {
            // 方向盘圆盘
            canvas.save();

            // 位移操作
            canvas.translate(center.x, center.y);
            // 抗锯齿及位图过滤
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // 定义画笔
            Paint brush = new Paint();
            brush.setAntiAlias(true);
            Rect mSrcRect = new Rect(0, 0, defaultBitmap.getWidth(), defaultBitmap.getHeight());
            // The ring fills a square of side 2*outerRadius around the center; the arrow below
            // uses the same square and is then rotated about the center.
            RectF mDestRect = new RectF(-outerRadius, -outerRadius, outerRadius, outerRadius);
            canvas.drawBitmap(defaultBitmap, mSrcRect, mDestRect, brush);
            canvas.restore();

            // 箭头
            if (arrowVisible) {
                canvas.save();
                canvas.translate(center.x, center.y);
                // Rotates clockwise about the ring center by the sector's angle, so one
                // upward-pointing image serves every direction.
                canvas.rotate(arrowAngle); // 对画布进行旋转
                Rect mArrowSrcRect = new Rect(0, 0, arrowBitmap.getWidth(), arrowBitmap.getHeight());
                RectF mArrowDestRect = new RectF(-outerRadius, -outerRadius, outerRadius, outerRadius);
                canvas.drawBitmap(arrowBitmap, mArrowSrcRect, mArrowDestRect, brush);
                canvas.restore();
            }

            // 圆形按键
            Rect mButtonSrcRect = new Rect(0, 0, buttonBitmap.getWidth(), buttonBitmap.getHeight());
            // The knob is drawn after the restore, in plain view coordinates, as a square of side
            // 2*thumbRadius around thumbPosition.
            RectF mButtonDestRect = new RectF(thumbPosition.x - thumbRadius, thumbPosition.y
                    - thumbRadius, thumbPosition.x + thumbRadius, thumbPosition.y + thumbRadius);
            canvas.drawBitmap(buttonBitmap, mButtonSrcRect, mButtonDestRect, brush);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth,
                                 int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        // Leaves half the knob bitmap radius as a margin: a 300x300 view with an 80 px tall knob
        // bitmap gives buttonRadius 40 and outerRadius 150 - 20 = 130.
        outerRadius = (int) (Math.min(newWidth, newHeight) / 2 - buttonRadius/2);
        // Integer arithmetic: 130 * 17 / 40 = 55, so the knob radius is about 42% of the ring
        // radius.
        thumbRadius = outerRadius * 17 / 40;
        // Both points are updated in place, and the knob returns to the new center, dropping any
        // drag position.
        center.set(newWidth / 2, newHeight / 2);
        thumbPosition.set(newWidth / 2, newHeight / 2);
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!controlEnabled) {
            return true;
        }
        // The finger's distance from the ring center, truncated to int, picks the touch zone on a
        // press and on a ring-mode move.
        int distanceFromCenter = (int) Math.sqrt(Math.pow(center.x - event.getX(), 2)
                + Math.pow(center.y - event.getY(), 2));
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:

                // Inner zone starts a knob drag; the listener hears onTouchDown but no direction
                // yet.
                if (distanceFromCenter < outerRadius / 2) {
                    if (listener != null) {
                        listener.onTouchDown();
                    }
                    touchState = 1;
                    downX = (int) event.getX(); // 记录按下的位置
                    downY = (int) event.getY(); // 记录按下的位置
                    offsetX = downX - center.x; // 记录按下时位置与按钮中心的偏移量
                    offsetY = downY - center.y; // 记录按下时位置与按钮中心的偏移量
                } else if (distanceFromCenter >= outerRadius / 2
                        && distanceFromCenter <= outerRadius) {
                    if (listener != null) {
                        listener.onTouchDown();
                    }
                    touchState = 2;
                    arrowVisible = true;
                    downX = (int) event.getX(); // 记录按下的位置
                    downY = (int) event.getY(); // 记录按下的位置
                    offsetX = downX - center.x; // 记录按下时位置与按钮中心的偏移量
                    offsetY = downY - center.y; // 记录按下时位置与按钮中心的偏移量

                    float arcRadian = angleBetween(
                            center,
                            new Point((int) event.getX(), (int) event
                                    .getY()));
                    int arcDegree = toDegrees(arcRadian);
                    // Called here only for its effect on arrowAngle, so the arrow points at the
                    // press; the listener hears the direction only at release.
                    directionFromAngle(arcDegree);
                } else if (distanceFromCenter > outerRadius) {

                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchState == 1) {
                    // Measured from the press point, not the center, so the dead zone and the
                    // clamp are relative to where the drag began.
                    int downDistance = (int) Math.sqrt(Math.pow(downX - event.getX(), 2)
                            + Math.pow(downY - event.getY(), 2));
                    // With outerRadius 130 and thumbRadius 55, the knob follows the finger until
                    // the finger is 102.5 px from the press point.
                    if (downDistance <= outerRadius - thumbRadius / 2) {
                        thumbPosition.set((int) event.getX() - offsetX, (int) event.getY()
                                - offsetY);
                    } else {
                        // Beyond that, the knob is pinned 102 px from the center, along the line
                        // from the center to the finger position shifted back by the press offset.
                        int tempRadius = (int) ((outerRadius - thumbRadius / 2));
                        float angleAB = angleBetween(
                                center,
                                new Point((int) event.getX() - (downX - center.x),
                                        (int) event.getY() - (downY - center.y)));
                        int x = center.x + (int) (tempRadius * Math.cos(angleAB));
                        int y = center.y + (int) (tempRadius * Math.sin(angleAB));
                        thumbPosition = new Point(x, y);
                    }
                    // The reported direction uses the raw finger position relative to the center,
                    // not the clamped knob position.
                    float arcRadian = angleBetween(
                            center,
                            new Point((int) event.getX(), (int) event
                                    .getY()));
                    int arcDegree = toDegrees(arcRadian);
                    Direction d = directionFromAngle(arcDegree);

                    // Dead zone: under outerRadius/2 (65 px in the example) from the press point,
                    // the arrow hides and null is reported. The listener is called on every move
                    // event, so the same direction repeats while the finger stays in one sector.
                    if (downDistance >= outerRadius / 2) {
                        arrowVisible = true;
                        if (listener != null) {
                            listener.onDirectionChange(d);
                        }
                    } else {
                        arrowVisible = false;
                        if (listener != null) {
                            listener.onDirectionChange(null);
                        }
                    }
                } else if (touchState == 2) {
                    // The arrow tracks the finger only when a listener is set; leaving the ring
                    // band hides it, and nothing is reported until release.
                    if (listener != null) {
                        if (distanceFromCenter >= outerRadius / 2
                                && distanceFromCenter <= outerRadius) {
                            arrowVisible = true;
                            float arcRadian = angleBetween(
                                    center,
                                    new Point((int) event.getX(), (int) event
                                            .getY()));
                            int arcDegree = toDegrees(arcRadian);
                            directionFromAngle(arcDegree);
                        } else {
                            arrowVisible = false;
                        }
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A knob drag ends with a null direction and then onTouchUp, so a drag commits
                // nothing.
                if (touchState == 1) {
                    arrowVisible = false;
                    thumbPosition = new Point(center);
                    if (listener != null) {
                        listener.onDirectionChange(null);
                        listener.onTouchUp();
                    }
                } else if (touchState == 2) {
                    arrowVisible = false;
                    // A ring press commits the sector of the release point, even if the finger has
                    // left the ring, then calls onTouchUp.
                    float arcRadian = angleBetween(
                            center,
                            new Point((int) event.getX(), (int) event
                                    .getY()));
                    int arcDegree = toDegrees(arcRadian);
                    Direction d = directionFromAngle(arcDegree);
                    thumbPosition = new Point(center);
                    if (listener != null) {
                        listener.onDirectionCommit(d);
                        listener.onTouchUp();
                    }
                }

                downX = downY = 0;
                // Back to idle, so move and up events without a new press are ignored.
                touchState = 0;
                invalidate();
                break;
            default:
                break;

        }

        // Returns true for every event, even while disabled or outside the ring, so this view
        // keeps receiving the rest of each gesture.
        return true;
    }

    public void setRudderListener(RudderListener rl) {
        listener = rl;
    }
}
