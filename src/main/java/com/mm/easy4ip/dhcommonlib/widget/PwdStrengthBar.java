/*
 * Lays out three equal-width bars in a row, lights the first strength of them in one colour chosen
 * by the strength, and greys the rest.
 */
package com.mm.easy4ip.dhcommonlib.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/** Three bars showing a password's strength (PasswordHelper.getStrength, 0 to 3 bars lit). */
public class PwdStrengthBar extends LinearLayout {
    private static final int[] COLORS = {Color.RED, Color.rgb(255, 165, 0), Color.GREEN};
    private final View[] bars = new View[3];

    public PwdStrengthBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Four density-independent pixels, used for both bar height and side margins.
        int h = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < bars.length; i++) {
            bars[i] = new View(context);
            LayoutParams lp = new LayoutParams(0, h, 1);
            lp.setMargins(h, 0, h, 0);
            addView(bars[i], lp);
        }
        setStrength(0);
    }

    public void setStrength(int strength) {
        for (int i = 0; i < bars.length; i++) {
            // Strength 2 lights bars 0 and 1 in COLORS[1], orange; above 3 the index is capped, so
            // all three show green; 0 or less greys all.
            bars[i].setBackgroundColor(i < strength ? COLORS[Math.min(strength, 3) - 1] : Color.LTGRAY);
        }
    }
}
