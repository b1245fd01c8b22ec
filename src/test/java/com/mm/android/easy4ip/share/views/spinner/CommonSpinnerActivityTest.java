/*
 * Exercises the list picker activity in single and multi-select mode, and across a recreation in
 * multi mode. The picker is started from an intent carrying three titles, a preselected position
 * 0, the mode flag, a title and an event id. Robolectric runs it through setup before an item is
 * clicked. The result code and result intent are then read back through its ShadowActivity. In
 * single mode the result arrives as soon as an item is clicked. In multi mode it arrives only on
 * back.
 */
package com.mm.android.easy4ip.share.views.spinner;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.mm.android.qcw1000.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonSpinnerActivityTest {

    /**
     * Builds the intent with titles Off, Low and High, position 0 preselected and event id 7.
     * setup drives the activity through create, start and resume, so the list exists when the
     * caller clicks it.
     */
    private CommonSpinnerActivity open(boolean multi) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonSpinnerActivity.class);
        intent.putStringArrayListExtra(CommonSpinnerActivity.EXTRA_ITEM_TITLES, new ArrayList<String>(Arrays.asList("Off", "Low", "High")));
        intent.putIntegerArrayListExtra(CommonSpinnerActivity.EXTRA_ITEM_SELECTED_IDS, new ArrayList<Integer>(Arrays.asList(0)));
        intent.putExtra(CommonSpinnerActivity.EXTRA_IS_MUT_SELECT, multi);
        intent.putExtra(CommonSpinnerActivity.EXTRA_TITLE, "Sensitivity");
        intent.putExtra(CommonSpinnerActivity.EXTRA_INT_EVENT_ID, 7);
        return Robolectric.buildActivity(CommonSpinnerActivity.class, intent).setup().get();
    }

    /** UI-01 single mode: a tap returns its position at once. */
    @Test
    public void singleModeReturnsThePickedPosition() {
        CommonSpinnerActivity picker = open(false);
        ListView list = (ListView) picker.findViewById(R.id.list);
        // Clicks position 2 with id 2 and a null view. A single pick comes back as a plain int
        // under the same key that carried the preselected list in, with the event id echoed back.
        list.performItemClick(null, 2, 2);
        ShadowActivity shadow = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(2, shadow.getResultIntent().getIntExtra(CommonSpinnerActivity.EXTRA_ITEM_SELECTED_IDS, -1));
        assertEquals(7, shadow.getResultIntent().getIntExtra(CommonSpinnerActivity.EXTRA_INT_EVENT_ID, 0));
    }

    /** UI-01 multi mode: taps toggle entries; back returns the picked positions with OK. */
    @Test
    public void multiModeReturnsThePickedPositionsOnBack() {
        CommonSpinnerActivity picker = open(true);
        ListView list = (ListView) picker.findViewById(R.id.list);
        // Position 0 starts picked. Clicking 2 adds it and clicking 0 removes it, so back returns
        // [2] as an Integer list, not as an int.
        list.performItemClick(null, 2, 2);
        list.performItemClick(null, 0, 0);
        picker.onBackPressed();
        ShadowActivity shadow = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(Arrays.asList(2), shadow.getResultIntent().getIntegerArrayListExtra(CommonSpinnerActivity.EXTRA_ITEM_SELECTED_IDS));
    }

    @Test
    public void multiModeKeepsItsPicksWhenTheScreenIsRecreated() {
        // This intent has no title or event id extras. Only the titles, the preselected list and
        // the multi-select flag are set.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonSpinnerActivity.class);
        intent.putStringArrayListExtra(CommonSpinnerActivity.EXTRA_ITEM_TITLES, new ArrayList<String>(Arrays.asList("Off", "Low", "High")));
        intent.putIntegerArrayListExtra(CommonSpinnerActivity.EXTRA_ITEM_SELECTED_IDS, new ArrayList<Integer>(Arrays.asList(0)));
        intent.putExtra(CommonSpinnerActivity.EXTRA_IS_MUT_SELECT, true);
        org.robolectric.android.controller.ActivityController<CommonSpinnerActivity> controller =
                Robolectric.buildActivity(CommonSpinnerActivity.class, intent).setup();
        ((ListView) controller.get().findViewById(R.id.list)).performItemClick(null, 2, 2);
        // A device hands the new instance the intent as it was sent; here the screen's list is the intent's own.
        intent.putIntegerArrayListExtra(CommonSpinnerActivity.EXTRA_ITEM_SELECTED_IDS, new ArrayList<Integer>(Arrays.asList(0)));
        // recreate runs the activity through a full destroy-and-create cycle. Since the intent
        // again holds only [0], the expected [0, 2] can only come from the state the first
        // instance saved.
        controller.recreate();
        CommonSpinnerActivity picker = controller.get();
        picker.onBackPressed();
        // Picks come back in position order, with the preselected 0 first and then the clicked 2.
        assertEquals(Arrays.asList(0, 2), shadowOf(picker).getResultIntent().getIntegerArrayListExtra(CommonSpinnerActivity.EXTRA_ITEM_SELECTED_IDS));
    }
}
