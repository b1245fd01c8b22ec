package com.mm.android.easy4ip.share.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The image view that shows a device's cover. */
public class MLImageView extends ImageView {
    public MLImageView(Context context) {
        super(context);
    }

    public MLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Frames the image in the colour (transparent: no frame). */
    public void setBorderColor(int color) {
        android.graphics.drawable.GradientDrawable frame = new android.graphics.drawable.GradientDrawable();
        frame.setStroke(4, color);
        setPadding(4, 4, 4, 4);
        setBackground(frame);
    }
}
