/*
 * Drives three custom views with synthetic touch events and records what their listeners report in
 * plain lists. Each view is first measured and laid out at an exact size, so the touch coordinates
 * fall inside a known frame. The swipe test checks that a load-more request is not repeated while
 * loading and is re-armed by setLoading(false). The rudder test checks the direction reported for
 * a drag and the value reported on release. The motion-zone test checks that tapping a zone flips
 * its state and that each change is reported.
 */
package com.mm.android.easy4ip.share.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mm.uc.Direction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SharedViewsTest {
    /**
     * JUnit makes a new test-class instance for each test method, so each test gets its own set-up
     * activity to use as the views' context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * EXACTLY specs force the measured size to w by h, so the view occupies (0,0) to (w,h) in the
     * coordinates the tests touch.
     */
    private static void layout(View view, int w, int h) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private static MotionEvent touch(int action, float x, float y) {
        // Down time and event time are both 0 and meta state is 0, so nothing in these tests
        // depends on timing.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    /** UI-02: an upward swipe at the bottom of the list asks for more once while loading, and again once loaded. */
    @Test
    public void swipeUpAtTheBottomLoadsMore() {
        SwipeRefreshView refresh = new SwipeRefreshView(activity, null);
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        refresh.addView(list);
        refresh.attachListView(list, true);
        final List<String> loads = new ArrayList<String>();
        refresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            public void onLoadMore() {
                loads.add("more");
            }
        });
        layout(refresh, 480, 800);
        // The finger goes from y=600 to 300 and then 290, an upward drag of over 300 pixels on the
        // 800-pixel-high view. Exactly one load is expected after these three events.
        refresh.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 600));
        refresh.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 300));
        refresh.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 290));
        assertEquals(1, loads.size());
        // A further move while the first load is still pending must not ask again.
        refresh.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 280));
        assertEquals(1, loads.size());
        // Clearing the loading flag re-arms the view, so repeating the same gesture yields a
        // second request.
        refresh.setLoading(false);
        refresh.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 600));
        refresh.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 300));
        refresh.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 290));
        assertEquals(2, loads.size());
    }

    /** UI-03: dragging the knob to the right turns right; letting go stops. */
    @Test
    public void rudderReportsTheDirectionAndTheRelease() {
        Rudder rudder = new Rudder(activity);
        final List<Direction> moves = new ArrayList<Direction>();
        rudder.setRudderListener(new Rudder.RudderListener() {
            public void onRudderMove(int type, Direction direction) {
                moves.add(direction);
            }
        });
        layout(rudder, 200, 200);
        // The drag starts at the centre of the 200x200 rudder and moves 90 pixels right with no
        // vertical change. The expected list has exactly two entries, so the DOWN reports nothing,
        // the MOVE reports Right and the UP reports Unkown_Value.
        rudder.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        rudder.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 190, 100));
        rudder.onTouchEvent(touch(MotionEvent.ACTION_UP, 190, 100));
        assertEquals(Arrays.asList(Direction.Right, Direction.Unkown_Value), moves);
    }

    /** UI-04: a tap on a zone toggles it and reports the states; the "off" zone 5 only turns off. */
    @Test
    public void motionZonesToggleOnTap() {
        VTOMotionView view = new VTOMotionView(activity);
        SparseArray<Boolean> states = new SparseArray<Boolean>();
        // Zones 0 to 4 start off and zone 5 starts on.
        for (int i = 0; i < 6; i++) states.put(i, i == 5);
        view.setStates(states);
        final List<SparseArray<Boolean>> reports = new ArrayList<SparseArray<Boolean>>();
        view.setListener(new VTOMotionView.StatesListener() {
            public void onStatesChanged(SparseArray<Boolean> s) {
                reports.add(s);
            }
        });
        layout(view, 280, 140);
        // The view is drawn once into an off-screen bitmap of its own size before any tap is sent.
        view.draw(new Canvas(Bitmap.createBitmap(280, 140, Bitmap.Config.ARGB_8888)));
        // A tap at (60,110) is expected to hit zone 0 and turn it on. A tap at (140,130) is
        // expected to hit zone 5 and turn it off. Each tap reports once, giving the two reports
        // checked at the end.
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 60, 110));
        assertTrue(view.getStates().get(0));
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 140, 130));
        assertFalse(view.getStates().get(5));
        assertEquals(2, reports.size());
    }
}
