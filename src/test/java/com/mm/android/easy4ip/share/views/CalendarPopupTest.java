/*
 * Checks that the month popup's forward arrow moves the display to the next month. The popup is
 * fixed on 1 May 2024 and its month-change listener stores each reported month in a one-slot
 * array. The test finds the arrow by its text, clicks it, and then checks the reported month and
 * the visible header.
 */
package com.mm.android.easy4ip.share.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CalendarPopupTest {
    /**
     * A one-element array lets the anonymous listener write the reported month, since it cannot
     * assign a captured local. It stays null until the popup reports a change.
     */
    private final Calendar[] month = new Calendar[1];

    private CalendarPopup calendar() throws Exception {
        CalendarPopup pop = new CalendarPopup(RuntimeEnvironment.getApplication(), -1, -1);
        pop.setOnMonthChangedListener(new CalendarPopup.OnMonthChangedListener() {
            @Override
            public void onMonthChanged(Calendar m) {
                month[0] = m;
            }
        });
        // A fixed start month makes the next month always June, whatever the machine's clock says.
        pop.setDisplayDate(new SimpleDateFormat("yyyy-MM-dd").parse("2024-05-01"));
        return pop;
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals the given string,
     * or null if none matches. A missing label therefore makes the caller's performClick throw a
     * NullPointerException.
     */
    private static TextView find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    @Test
    public void theArrowAsksForTheNextMonth() throws Exception {
        CalendarPopup pop = calendar();
        find(pop.getContentView(), ">").performClick();
        // Calendar.MONTH is zero-based, so JUNE is 5.
        assertEquals(Calendar.JUNE, month[0].get(Calendar.MONTH));
        assertTrue(find(pop.getContentView(), "2024-06") != null);
    }
}
