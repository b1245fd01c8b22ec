package com.mm.android.mobilecommon.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/** Text field with a clear icon at its right end while it has focus and text; tapping the icon empties it. */
public class ClearEditText extends EditText implements TextWatcher {
    private Drawable clearIcon;
    private TextWatcher externalWatcher;

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        int size = (int) (getTextSize() * 1.2f);
        clearIcon.setBounds(0, 0, size, size);
        addTextChangedListener(this);
        updateIcon();
    }

    /** The one extra watcher told of every change after the clear icon is updated. */
    public void setTextWathcher(TextWatcher watcher) {
        externalWatcher = watcher;
    }

    private void updateIcon() {
        boolean show = isFocused() && getText() != null && getText().length() > 0;
        Drawable[] d = getCompoundDrawables();
        setCompoundDrawables(d[0], d[1], show ? clearIcon : null, d[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (externalWatcher != null) {
            externalWatcher.beforeTextChanged(s, start, count, after);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (clearIcon != null) {
            updateIcon();
        }
        if (externalWatcher != null) {
            externalWatcher.onTextChanged(s, start, before, count);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (externalWatcher != null) {
            externalWatcher.afterTextChanged(s);
        }
    }
}
