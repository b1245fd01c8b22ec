/*
 * An ImageView that, unless shape_type is 0, draws its image clipped to a circle (1) or a rounded
 * rectangle (2) and then strokes a border around that shape. onDraw turns the drawable into a
 * bitmap, masks it in an offscreen layer and draws the border, using the size stored by
 * onSizeChanged. The border color follows state: selectedBorderColor while selected or pressed,
 * normalBorderColor otherwise, and pressing changes nothing while selected. initAttributes sets
 * defaults that XML attributes can override.
 */
package com.mm.android.playmodule.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mm.android.playmodule.R;

public class MLBorderImageView extends ImageView {
    private static final int SHAPE_CIRCLE = 1;
    /**
     * RGB_565 has no alpha channel, so bitmaps created by toBitmap are opaque; BitmapDrawable
     * bitmaps are used as they are.
     */
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.RGB_565;


    private int borderWidth;
    /**
     * The color used now; setBorderColor copies one of the next two fields into it.
     */
    private int borderColor;
    private int normalBorderColor;
    private int selectedBorderColor;
    /**
     * Set only in onSizeChanged. The circle and the offscreen layer use these fields, while the
     * rectangle paths call getWidth and getHeight.
     */
    private int viewWidth;
    private int viewHeight;
    private int radius;
    private int shapeType;

    public MLBorderImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    public MLBorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public MLBorderImageView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.ImageView#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // shape type 0 draws the plain image
        if (shapeType == 0) {
            super.onDraw(canvas);
            return;
        }
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // Before layout the view has no area to mask or scale into, so drawing is skipped.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Bitmap b = toBitmap(drawable);
        // toBitmap returns null after an OutOfMemoryError, and the frame is then left blank.
        if (b == null) {
            return;
        }
        // The image is masked first and the border drawn after it, so the stroke sits on top and
        // is not clipped by the mask.
        drawImage(canvas, b);
        drawBorder(canvas);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View#onSizeChanged(int, int, int, int)
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        this.viewWidth = w;
        this.viewHeight = h;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View#setPressed(boolean)
     */
    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // While selected, press changes are ignored so the selected border color stays.
        if (!isSelected()) {
            setBorderColor(pressed);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View#setSelected(boolean)
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setBorderColor(selected);
    }

    /**
     * @param pressed
     *            是否按下加边？
     */
    private void setBorderColor(boolean pressed) {
        // Shared by setPressed and setSelected; true means the selected color.
        if (pressed) {
            borderColor = selectedBorderColor;
        } else {
            borderColor = normalBorderColor;
        }
        invalidate();
    }

    /**
     * @param attrs
     *            attributes from xml .
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        // Defaults: a 6px border, corner radius 16 and shape 2 (rounded rectangle).
        borderWidth = 6;
        borderColor = 0xDDFFFFFF;
        normalBorderColor = borderColor;
        selectedBorderColor = borderColor;
        radius = 16;
        shapeType = 2;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MLBorderImageView);
            borderColor = a.getColor(R.styleable.MLBorderImageView_border_color, borderColor);
            // The normal and selected colors fall back to border_color, so setting only
            // border_color gives one color in every state.
            normalBorderColor = a.getColor(R.styleable.MLBorderImageView_border_color_normal, borderColor);
            selectedBorderColor = a
                    .getColor(R.styleable.MLBorderImageView_border_color_selected, borderColor);
            borderWidth = a
                    .getDimensionPixelOffset(R.styleable.MLBorderImageView_border_width, borderWidth);
            radius = a.getDimensionPixelOffset(R.styleable.MLBorderImageView_radius, radius);
            shapeType = a.getInteger(R.styleable.MLBorderImageView_shape_type, shapeType);
            a.recycle();
        }

        // respond to click events
        setClickable(true);

        // enable the drawing cache
        setDrawingCacheEnabled(true);
        // A custom onDraw needs drawing enabled, so this makes sure it is called.
        setWillNotDraw(false);
    }

    /**
     * @param drawable
     *            drawable对象。
     * @return 位图。
     */
    private Bitmap toBitmap(Drawable drawable) {
        Bitmap b = null;
        try {
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitDrawable = (BitmapDrawable) drawable;
                // The drawable's own bitmap is used directly, with no new bitmap made.
                b = bitDrawable.getBitmap();
            } else {
                if (drawable instanceof ColorDrawable) {
                    // Single color bitmap will be created of 1x1 pixel
                    b = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
                } else {
                    // Uses the intrinsic size, falling back to the view size when the drawable
                    // reports none (a value of 0 or below).
                    int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
                    int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
                    b = Bitmap.createBitmap(w, h,
                            BITMAP_CONFIG);
                }
                Canvas canvas = new Canvas(b);
                // This changes the bounds of the drawable the view itself holds.
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            b = null;
        }

        return b;
    }

    /**
     * @param canvas
     *            画布。
     */
    private void drawBorder(Canvas canvas) {
        // The stroke is centered on its path, so the shape is inset by half the border width:
        // width 6 on a 100x100 view gives a rectangle from 3 to 97, or a circle of radius (100 -
        // 6) / 2 = 47.
        if (borderWidth > 0) {
            Paint paint = new Paint();
            paint.setStrokeWidth(borderWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(borderColor);
            paint.setAntiAlias(true);
            if (shapeType == SHAPE_CIRCLE) {
                // The circle radius comes from the width alone; the height only places the center.
                canvas.drawCircle(viewWidth / 2, viewHeight / 2,
                        (viewWidth - borderWidth) / 2, paint);
            } else if (shapeType == 2) {
                RectF rectF = new RectF(borderWidth / 2, borderWidth / 2, getWidth() - borderWidth
                        / 2, getHeight() - borderWidth / 2);
                canvas.drawRoundRect(rectF, radius, radius, paint);
            }
        }
    }

    /**
     * @param canvas
     *            画布。
     * @param bitmap
     *            位图对象。
     */
    private void drawImage(Canvas canvas, Bitmap bitmap) {
        Paint paint = new Paint();
        paint.setColor(0xFFFFFFFF);
        paint.setAntiAlias(true);
        PorterDuffXfermode localXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        // The offscreen layer makes SRC_IN combine the bitmap with the mask alone, not with what
        // is already on the canvas.
        canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.MATRIX_SAVE_FLAG
                | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        if (shapeType == SHAPE_CIRCLE) {
            // The mask is inset by 1px: radius width/2 - 1 for the circle, and a rectangle from 1
            // to size - 1 with corner radius + 1.
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2 - 1, paint);
        } else if (shapeType == 2) {
            RectF rectF = new RectF(1, 1, getWidth() - 1, getHeight() - 1);
            canvas.drawRoundRect(rectF, radius + 1, radius + 1, paint);
        }
        // After the mask is drawn, SRC_IN keeps bitmap pixels only where the mask is opaque.
        paint.setXfermode(localXfermode);
        // Each axis is scaled on its own: a 200x100 bitmap in a 400x400 view scales by 2.0 and
        // 4.0, so the aspect ratio is not kept.
        float scaleWidth = (float) getWidth() / bitmap.getWidth();
        float scaleheight = (float) getHeight() / bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleheight);
        Bitmap matrixBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        canvas.drawBitmap(matrixBitmap, 0, 0, paint);
        // Restoring merges the masked layer back onto the view's canvas.
        canvas.restore();
    }

}
