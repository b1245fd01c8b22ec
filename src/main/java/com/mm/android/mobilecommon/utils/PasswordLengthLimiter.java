package com.mm.android.mobilecommon.utils;

import android.widget.EditText;

/** Puts a cleaned password back into its field, cut to a maximum length, cursor at the end. */
public class PasswordLengthLimiter {
    /** typedLength is the length before cleaning; the field is rewritten only when the text changes. */
    public static void limitInput(int typedLength, String formatted, EditText input, int limit) {
        String text = formatted.length() > limit ? formatted.substring(0, limit) : formatted;
        if (typedLength != text.length() || !text.equals(input.getText().toString())) {
            input.setText(text);
        }
        input.setSelection(input.getText().length());
    }
}
