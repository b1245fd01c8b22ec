package com.mm.android.easy4ip.share.views.popwindow;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.easy4ip.share.AppConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class DevCodePopupTest {
    private AppConstant.PopWindowType type;
    private long value = -1;

    @Test
    public void theShareTimePickedReachesTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SetShareTimePop pop = (SetShareTimePop) new DevCodePopup().createPopWindow(activity, true,
                AppConstant.PopWindowType.SetShareTimePop, new DevCodePopup.OnPopChoiceListener() {
                    @Override
                    public void onPopChoice(AppConstant.PopWindowType t, long v) {
                        type = t;
                        value = v;
                    }
                });
        ViewGroup rows = (ViewGroup) pop.getContentView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if ("1 day".equals(((TextView) row).getText().toString())) {
                row.performClick();
            }
        }
        assertEquals(AppConstant.PopWindowType.SetShareTimePop, type);
        assertEquals(86400, value);
        assertFalse(pop.isShowing());
    }
}
