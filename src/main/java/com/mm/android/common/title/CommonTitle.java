package com.mm.android.common.title;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.qcw1000.R;

/**
 * The title bar of a screen: a back button (id title_left), the title text (title_center) and an
 * action button (title_right) that shows an icon or a text. Clicks go to the {@link TitleClickListener}
 * set for each button (a {@link TitleClickListener} or any
 * View.OnClickListener), which gets the clicked view.
 */
public class CommonTitle extends RelativeLayout {
    private final ImageView left;
    private final TextView center;
    private final TextView right;

    public CommonTitle(Context context) {
        this(context, null);
    }

    public CommonTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.common_title, this, true);
        left = (ImageView) findViewById(R.id.title_left);
        center = (TextView) findViewById(R.id.title_center);
        right = (TextView) findViewById(R.id.title_right);
    }

    public void setTitleText(String text) {
        center.setText(text);
    }

    public void setLeftListener(OnClickListener listener) {
        left.setOnClickListener(listener);
    }

    public void setRightListener(OnClickListener listener) {
        right.setOnClickListener(listener);
    }

    /** Shows the back button, or makes it invisible (keeping its place). */
    public void setLeftVisibility(boolean visible) {
        left.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public int getLeftVisibility() {
        return left.getVisibility();
    }

    public void setRightVisibility(boolean visible) {
        right.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /** Shows the drawable as the right button, in place of any text. */
    public void setRightIcon(int drawableId) {
        right.setText("");
        right.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
    }

    /** Shows the text as the right button, in place of any icon. */
    public void setRightText(String text) {
        right.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        right.setText(text);
    }

    public void setRightTextColor(int color) {
        right.setTextColor(color);
    }

    public void setRightEnable(boolean enable) {
        right.setEnabled(enable);
    }
}
