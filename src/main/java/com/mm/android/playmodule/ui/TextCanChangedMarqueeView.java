/*
 * Shows two notice strings in a ViewFlipper that slides between them on a timer. The constructor
 * reads flip interval, animation duration, text size, color, single-line mode and gravity from XML
 * attributes. The notice text lives in a fixed two-entry array; the setters update that array and
 * any TextView already built for it. refreshNotices rebuilds the TextViews from the array and
 * starts flipping.
 */
package com.mm.android.playmodule.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mm.android.playmodule.PlayModuleResources;

public class TextCanChangedMarqueeView extends ViewFlipper {

    private static final int TAG_FIRST = 0;
    private static final int TAG_SECOND = 1;
    private static final int TAG_THIRD = 2;

    private Context context;
    /**
     * Fixed at two entries; each index doubles as the tag of the matching TextView.
     */
    private String[] notices = new String[2];
    /**
     * The loaded animations' own durations are overridden only when the XML sets a duration.
     */
    private boolean hasAnimDuration = false;

    private int flipInterval = 2000;
    private int animDuration = 500;
    private int textSize = 14;
    private int textColor = Color.WHITE;
    private boolean singleLine = false;
    private int gravity = Gravity.CENTER;

    public TextCanChangedMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    private TextView createNoticeView(String notice, int tag) {
        TextView tv = new TextView(context);
        tv.setGravity(gravity);
        tv.setText(notice);
        tv.setTextColor(textColor);
        // textSize is held in sp, the unit TextView.setTextSize(float) takes.
        tv.setTextSize(textSize);
        tv.setSingleLine(singleLine);
        // Long text is cut with an ellipsis at the end.
        tv.setEllipsize(TextUtils.TruncateAt.END);
        // The integer tag lets the setters find this view with findViewWithTag.
        tv.setTag(tag);

        return tv;
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;
        notices[0] = "";
        notices[1] = "";

        TypedArray array = getContext().obtainStyledAttributes(attrs,
                PlayModuleResources.styleable.MarqueeViewStyle, defStyle, 0);
        flipInterval = array.getInteger(PlayModuleResources.styleable.MarqueeViewStyle_mvInterval, flipInterval);
        hasAnimDuration = array.hasValue(PlayModuleResources.styleable.MarqueeViewStyle_mvAnimDuration);
        singleLine = array.getBoolean(PlayModuleResources.styleable.MarqueeViewStyle_mvSingleLine, false);

        animDuration = array.getInteger(PlayModuleResources.styleable.MarqueeViewStyle_mvAnimDuration,
                animDuration);
        if (array.hasValue(PlayModuleResources.styleable.MarqueeViewStyle_mvTextSize)) {
            // getDimension returns pixels, truncated to int here; dividing by scaledDensity turns
            // them back into sp, so 42 px at a scaledDensity of 3 gives 14.
            textSize = (int) array.getDimension(PlayModuleResources.styleable.MarqueeViewStyle_mvTextSize,
                    textSize);
            textSize = Math.round(textSize / this.context.getResources().getDisplayMetrics().scaledDensity);
        }
        textColor = array.getColor(PlayModuleResources.styleable.MarqueeViewStyle_mvTextColor, textColor);
        // 0 or any unmatched value keeps the default Gravity.CENTER, so only 2 changes the
        // gravity.
        int gravityFlag = array.getInt(PlayModuleResources.styleable.MarqueeViewStyle_mvGravity, 0);
        switch (gravityFlag) {
            case 1: // center
                gravity = Gravity.CENTER;
                break;

            case 2: // right
                gravity = Gravity.RIGHT | Gravity.CENTER;
                break;

            default:
                break;
        }
        array.recycle();

        setFlipInterval(flipInterval);
        Animation animIn = AnimationUtils.loadAnimation(this.context, PlayModuleResources.anim.play_module_anim_marquee_in);
        if (hasAnimDuration) {
            animIn.setDuration(animDuration);
        }
        setInAnimation(animIn);

        Animation animOut = AnimationUtils.loadAnimation(this.context, PlayModuleResources.anim.play_module_anim_marquee_out);
        if (hasAnimDuration) {
            animOut.setDuration(animDuration);
        }
        setOutAnimation(animOut);
    }

    /**
     * Drops existing views and adds one TextView per notice; because the array always holds two
     * entries, flipping starts and true is returned.
     */
    public boolean refreshNotices() {
        removeAllViews();
        if (notices != null && notices.length != 0) {
            for (int i = 0; i < notices.length; i++) {
                addView(createNoticeView(notices[i], i));
            }
            if (notices.length > 1) {
                startFlipping();
            } else {
                stopFlipping();
            }
            return true;
        }
        return false;
    }

    public String getSecondNotice() {
        return notices.length > 1 ? notices[1] : "";
    }

    /**
     * Stores the text for the next refreshNotices and updates the shown view in place, if one
     * exists, without restarting the flipping.
     */
    public void setFirstNotice(String notice) {
        notices[0] = notice;
        TextView tv = (TextView) findViewWithTag(0);
        if (tv != null) {
            tv.setText(notice);
        }
    }

    public void setSecondNotice(String notice) {
        notices[1] = notice;
        TextView tv = (TextView) findViewWithTag(1);
        if (tv != null) {
            tv.setText(notice);
        }
    }
}
