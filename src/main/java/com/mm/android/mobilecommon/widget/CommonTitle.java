package com.mm.android.mobilecommon.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.qcw1000.R;

/**
 * Title bar of the screens: a left button, a centred title, a right button and a bottom line.
 * A button shows a text or an icon, chosen by the type of the resource id handed in. Clicks
 * report {@link #LEFT}, {@link #CENTER} or {@link #RIGHT} to the {@link TitleClickListener}.
 */
public class CommonTitle extends RelativeLayout implements View.OnClickListener {
    public static final int LEFT = 0;
    public static final int CENTER = 1;
    public static final int RIGHT = 2;

    /** Receives the position of the clicked title part. */
    public interface TitleClickListener {
        void onTitleClick(int position);
    }

    private final TextView left;
    private final TextView center;
    private final TextView right;
    private final View bottom;
    private TitleClickListener listener;

    public CommonTitle(Context context) {
        this(context, null);
    }

    public CommonTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        left = newButton(context, R.id.title_left, pad);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_LEFT);
        addView(left, lp);
        right = newButton(context, R.id.title_right, pad);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(right, lp);
        center = newButton(context, R.id.title_center, pad);
        center.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        center.setSingleLine(true);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(center, lp);
        bottom = new View(context);
        bottom.setBackgroundColor(Color.LTGRAY);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(bottom, lp);
    }

    private TextView newButton(Context context, int id, int pad) {
        TextView v = new TextView(context);
        v.setId(id);
        v.setGravity(Gravity.CENTER);
        v.setPadding(pad, 0, pad, 0);
        v.setOnClickListener(this);
        return v;
    }

    /** Sets left button, right button and title; each id may be a string or a drawable, 0 hides the part. */
    public void initView(int leftId, int rightId, int titleId) {
        setContent(left, leftId);
        setContent(right, rightId);
        setContent(center, titleId);
    }

    private void setContent(TextView view, int resId) {
        if (resId == 0) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        if ("string".equals(getResources().getResourceTypeName(resId))) {
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            view.setText(resId);
        } else {
            view.setText("");
            view.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        }
    }

    public void setOnTitleClickListener(TitleClickListener listener) {
        this.listener = listener;
    }

    /** Enables the part at position (LEFT, CENTER, RIGHT); other positions have no view here. */
    public void setTitleEnabled(boolean enabled, int position) {
        TextView v = position == LEFT ? left : position == CENTER ? center : position == RIGHT ? right : null;
        if (v != null) {
            v.setEnabled(enabled);
            v.setAlpha(enabled ? 1f : 0.4f);
        }
    }

    /** Shows or hides the part at position (LEFT, CENTER, RIGHT). */
    public void setTitleItemVisible(boolean visible, int position) {
        TextView v = position == LEFT ? left : position == CENTER ? center : position == RIGHT ? right : null;
        if (v != null) {
            v.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setTitleTextCenter(String title) {
        center.setVisibility(View.VISIBLE);
        center.setText(title);
    }

    public void setTitleTextCenter(int titleId) {
        setContent(center, titleId);
    }

    /** Left button text or icon, by resource type. */
    public void setTitleLeft(int resId) {
        setContent(left, resId);
    }

    /** Right button text or icon, by resource type. */
    public void setTitleRight(int resId) {
        setContent(right, resId);
    }

    public void setTextColorLeft(int colorId) {
        left.setTextColor(getResources().getColorStateList(colorId));
    }

    public void setTextColorRight(int colorId) {
        right.setTextColor(getResources().getColorStateList(colorId));
    }

    public void setVisibleLeft(int visibility) {
        left.setVisibility(visibility);
    }

    public void setVisibleRight(int visibility) {
        right.setVisibility(visibility);
    }

    public void setVisibleBottom(int visibility) {
        bottom.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        int id = v.getId();
        listener.onTitleClick(id == R.id.title_left ? LEFT : id == R.id.title_right ? RIGHT : CENTER);
    }
}
