package com.mm.easy4ip.dhcommonlib.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import com.mm.android.common.customview.ClearEditText;

/** A clearable text field for passwords: the text is hidden as it is typed. */
public class PasswordEditText extends ClearEditText {

    public PasswordEditText(Context context) {
        this(context, null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
}
