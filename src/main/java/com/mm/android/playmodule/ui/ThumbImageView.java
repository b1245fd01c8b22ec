/*
 * Shows a thumbnail of a local file over another view, then animates it shrinking into that view's
 * lower-left corner. setImagePath tags the thumbnail as video or image from the path, sizes it
 * from the target view and loads the file with Universal Image Loader. When the load succeeds, it
 * runs playAnimation from the chosen start position. A click reports the current tag to the
 * registered ThumbClickListener.
 */
package com.mm.android.playmodule.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mm.android.mobilecommon.utils.DensityUtils;
import com.mm.android.playmodule.PlayModuleResources;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ThumbImageView extends ImageView {

    /**
     * RGB_565 uses two bytes per pixel, half the memory of ARGB_8888 for thumbnails.
     */
    private DisplayImageOptions displayOptions;
    private ThumbClickListener listener;

    /**
     * Half the target view's size, captured in setImagePath; playAnimation uses it for start and
     * end positions.
     */
    private int halfWidth;
    private int halfHeight;

    /**
     * Tag values read back by the click handler; TAG_VIDEO is set when the path contains a /VIDEO/
     * or /video/ segment.
     */
    public static final int TAG_VIDEO = 100;
    public static final int TAG_IMAGE = 101;

    /**
     * Position code for a thumbnail that starts covering the whole target view instead of one
     * quarter.
     */
    public static final int STYLE_WIDE = 5;

    public static interface ThumbClickListener {
        void onThumbClick(int tag);
    }

    public ThumbImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public ThumbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ThumbImageView(Context context) {
        super(context);
        initView();
    }

    private int dpToPx(DisplayMetrics displayMetrics, float dp) {
        return (int) (dp * displayMetrics.density + 0.5f);
    }

    private void initView() {
        displayOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        setBackgroundResource(PlayModuleResources.drawable.play_module_common_bg_orange_shape);
        int padding = DensityUtils.dp2px(getContext(), 1);
        setPadding(padding, padding, padding, padding);
        // This default gives the click handler's Integer cast a value before any image is set.
        setTag(TAG_IMAGE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int tag = (Integer) getTag();
                if (listener != null) {
                    listener.onThumbClick(tag);
                }
            }
        });
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     *
     * @param topDistance 视控件上边缘的距离
     * @param view  截图后填充的控件
     * @param pos   起始位置：0 左上，1 右上，2 左下，3 右下，5 整个视控件
     */
    public void playAnimation(int topDistance, ImageView view, int pos) {
        ObjectAnimator animatorZoomInX = ObjectAnimator.ofFloat(view, "ScaleX", 1.0f, 1.05f);
        ObjectAnimator animatorZoomInY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.05f);
        animatorZoomInX.setDuration(700);
        animatorZoomInY.setDuration(700);

        ObjectAnimator translateX = null, translateY = null, zoomOutX = null, zoomOutY = null;
        // Each quarter case starts the view in its quadrant of the target, using halfWidth and
        // halfHeight as offsets plus topDistance on y, and moves it to the same end point.
        switch (pos) {
            case 0:
                // With a 600x400 target, halfWidth is 300 and halfHeight 200, so X ends at -70 and
                // Y at topDistance + 246.7. Scaled by 8/15 about its center, the 300x200 thumbnail
                // becomes 160x106.7, with its left edge at -70 + 70 = 0 and its bottom at
                // topDistance + 400: the target's lower-left corner.
                translateX = ObjectAnimator.ofFloat(view, "X", 0,0 - 7*halfWidth / 30f);
                translateY = ObjectAnimator.ofFloat(view, "Y", topDistance, topDistance + 37*halfHeight / 30f);
                break;
            case 1:
                translateX = ObjectAnimator.ofFloat(view, "X", halfWidth, 0 - 7*halfWidth / 30f);
                translateY = ObjectAnimator.ofFloat(view, "Y", topDistance, topDistance + 37*halfHeight / 30f);
                break;
            case 2:
                translateX = ObjectAnimator.ofFloat(view, "X", 0, 0 - 7*halfWidth / 30f);
                translateY = ObjectAnimator.ofFloat(view, "Y", halfHeight + topDistance, topDistance + 37*halfHeight / 30f);
                break;
            case 3:
                translateX = ObjectAnimator.ofFloat(view, "X", halfWidth, 0 - 7*halfWidth / 30f);
                translateY = ObjectAnimator.ofFloat(view, "Y", halfHeight + topDistance, topDistance + 37*halfHeight / 30f);
                break;
            case STYLE_WIDE:
                // Full-size start: X ends at -220, and a 0.8/3 scale shrinks 600x400 to 160x106.7,
                // with its left edge at -220 + 220 = 0, the same end box as the quarter cases.
                translateX = ObjectAnimator.ofFloat(view, "X", 0, 0 - 11*halfWidth / 15f);
                translateY = ObjectAnimator.ofFloat(view, "Y", topDistance + 0, topDistance + 11*halfHeight / 15f);

                zoomOutX = ObjectAnimator.ofFloat(view, "ScaleX", 1.0f, 0.8f / 3f);
                zoomOutY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.8f / 3f);
                break;
        }
        if (translateX != null) {
            translateX.setDuration(600);
        }
        if (translateY != null) {
            translateY.setDuration(600);
        }
        // The four quarter positions share the 8/15 shrink; only STYLE_WIDE sets its own scale.
        if (zoomOutX == null) {
            zoomOutX = ObjectAnimator.ofFloat(view, "ScaleX", 1.0f, 8f/15f);
            zoomOutY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 8f/15f);
        }
        zoomOutX.setDuration(600);
        zoomOutY.setDuration(600);

        // The two play() groups have no ordering between them, so the move and the shrink run
        // together over 600 ms.
        AnimatorSet translateSet = new AnimatorSet();
        translateSet.play(translateX).with(translateY);
        translateSet.play(zoomOutX).with(zoomOutY);
        translateSet.start();
    }

    public void setImagePath(String path, final View view, final int pos) {
        if (path.contains("/VIDEO/") || path.contains("/video/")) {
            setTag(TAG_VIDEO);
        } else {
            setTag(TAG_IMAGE);
        }

        // The target view must already be laid out; its current size fixes the thumbnail size and
        // the animation distances.
        halfHeight = view.getHeight() / 2;
        halfWidth = view.getWidth() / 2;

        final ImageView thumbView = this;
        // The size is replaced only when the thumbnail sits in a RelativeLayout or FrameLayout:
        // quarter size normally, full size for STYLE_WIDE.
        if (this.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            thumbView.setLayoutParams(pos == STYLE_WIDE ? new RelativeLayout.LayoutParams(halfWidth * 2, halfHeight * 2) :
                    new RelativeLayout.LayoutParams(halfWidth, halfHeight));
        } else if (this.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            thumbView.setLayoutParams(pos == STYLE_WIDE ? new FrameLayout.LayoutParams(halfWidth * 2, halfHeight * 2) :
                    new FrameLayout.LayoutParams(halfWidth, halfHeight));
        }
        if (!TextUtils.isEmpty(path)) {
            ImageLoader.getInstance().displayImage("file://" + path, new ImageViewAware(thumbView), displayOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingCancelled(String s, View view) {
                    // Cancel and failure still make the view visible, but only a completed load
                    // swaps the background and runs the animation.
                    thumbView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage) {
                    thumbView.setVisibility(View.VISIBLE);
                    thumbView.setBackgroundResource(PlayModuleResources.drawable.play_module_imageview_bound);
                    // The target's top position at load completion becomes the vertical origin of
                    // the animation.
                    playAnimation(view.getTop(), thumbView, pos);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    thumbView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public boolean isVisibleNow() {
        return (this.getVisibility() == View.VISIBLE);
    }

    public void setThumbImageOnClickListener(ThumbClickListener listener) {
        this.listener = listener;
    }
}
