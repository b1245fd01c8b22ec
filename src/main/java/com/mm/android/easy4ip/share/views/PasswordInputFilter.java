/*
 * Keeps only the characters with codes 33 to 126 from each insertion.
 */
package com.mm.android.easy4ip.share.views;

import android.text.InputFilter;
import android.text.Spanned;

/** Lets only printable ASCII characters other than spaces into a password field. */
public class PasswordInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (c > ' ' && c < 127) {
                kept.append(c);
            }
        }
        // Returning null keeps the insertion as typed; otherwise the kept characters replace it,
        // so pasting "a b" inserts "ab".
        return kept.length() == end - start ? null : kept;
    }
}
