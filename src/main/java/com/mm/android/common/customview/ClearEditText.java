/*
 * Shows a clear icon in the right drawable slot only while the field has focus and holds text, and
 * empties the field when a touch ends over it. Focus and text changes both lead to
 * updateClearIcon, which works the icon out again each time.
 */
package com.mm.android.common.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * A text field with a clear button at its right end, shown while it has focus and text; a tap on
 * it empties the field. Focus changes are also reported to an {@link OnFocusChangeEXListener}.
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

    /** Hears the field's focus changes (the field keeps its own focus listener for the button). */
    public interface OnFocusChangeEXListener {
        void onFocusChange(View view, boolean hasFocus);
    }

    private final Drawable clearIcon;
    private OnFocusChangeEXListener focusListener;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clearIcon = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // setCompoundDrawables draws with the drawable's current bounds, so without these the icon
        // would have zero size.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
        updateClearIcon();
    }

    public void setOnFocusChangeEXListener(OnFocusChangeEXListener listener) {
        this.focusListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable right = getCompoundDrawables()[2];
        // The tap area is everything right of the width minus the total right padding, which
        // covers the icon and its padding; the right slot is non-null only while the icon shows.
        if (right != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            setText("");
            // setText("") fires onTextChanged, which hides the icon again; returning true keeps
            // EditText from handling this touch.
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        updateClearIcon();
        if (focusListener != null) {
            focusListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * This also overrides TextView's own onTextChanged, which can run inside the super constructor
     * before clearIcon is set; the null check in updateClearIcon covers that.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateClearIcon();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private void updateClearIcon() {
        Drawable[] d = getCompoundDrawables();
        boolean show = clearIcon != null && hasFocus() && length() > 0;
        // The left, top and bottom drawables are kept; the right slot becomes the clear icon or
        // stays empty.
        setCompoundDrawables(d[0], d[1], show ? clearIcon : null, d[3]);
    }
}
