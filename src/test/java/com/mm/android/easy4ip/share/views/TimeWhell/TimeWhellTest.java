/*
 * Checks which hour labels the wheel offers and which label a tap selects. Each test gets a new
 * wheel laid out at 100x500 without a measure pass. Its selection listener stores the picked
 * item's string in a field. A tap is a DOWN and an UP at the same instant and the same point, at
 * x=50.
 */
package com.mm.android.easy4ip.share.views.TimeWhell;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TimeWhellTest {
    private TimeWhell wheel;
    private String picked;

    @Before
    public void setUp() {
        wheel = new TimeWhell(RuntimeEnvironment.getApplication());
        wheel.layout(0, 0, 100, 500);
        wheel.setOnItemSelectedListener(new TimeWhell.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(TimeWhell w, Object data, int position) {
                picked = (String) data;
            }
        });
    }

    /**
     * Both events share one timestamp, so the UP arrives with no elapsed time and no movement.
     */
    private void tap(float y) {
        long t = SystemClock.uptimeMillis();
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, y, 0));
    }

    @Test
    public void offersTheHoursOfTheDayUpToNow() {
        assertTrue(wheel.isToday());
        // For today the first entry is the current hour plus one. At 14:30, for example, it is
        // "15".
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1), wheel.getData().get(0));
        wheel.setDate("2024-05-20");
        // updateView is called after setDate and before the data is read. For a past date the list
        // then runs from "24" at index 0 down to "1" at index 23.
        wheel.updateView();
        assertFalse(wheel.isToday());
        assertEquals("24", wheel.getData().get(0));
        assertEquals("1", wheel.getData().get(23));
    }

    @Test
    public void aTappedHourIsPickedUnlessScrollingUpIsBlocked() {
        wheel.setDate("2024-05-20");
        wheel.updateView();
        wheel.setIsAllowScrollUp(false);
        // The tap is near the bottom of the 500-pixel wheel. With scrolling up blocked the pick
        // stays on "24", the first entry. Once scrolling up is allowed, the same tap picks "22",
        // the entry at index 2.
        tap(450);
        assertEquals("24", picked);
        wheel.setIsAllowScrollUp(true);
        tap(450);
        assertEquals("22", picked);
    }
}
