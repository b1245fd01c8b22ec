/*
 * Routes the summer-time picker's clicks to its view. The back button confirms the window, and the
 * from and to rows each toggle their picker tab, passed as 0 or 1 together with the context. Other
 * ids get only the base presenter's handling.
 */
package com.mm.android.easy4ip.devices.setting.presenter;

import android.content.Context;
import android.view.View;

import com.mm.android.easy4ip.devices.setting.view.contract.SummerTimeView;
import com.mm.android.easy4ip.share.base.BasePresenter;
import com.mm.android.qcw1000.R;

/** The summer-time window picker's clicks: back confirms, each row opens or closes its pickers. */
public class SummerTimePresenter extends BasePresenter {
    /** SummerTimeActivity.TAB_FROM and TAB_TO. */
    private static final int TAB_FROM = 0;
    private static final int TAB_TO = 1;
    private final Context context;
    private final SummerTimeView view;

    public SummerTimePresenter(Context context, SummerTimeView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_left:
                view.onConfirm();
                break;
            case R.id.summer_time_from_layout:
                view.toggleTab(context, TAB_FROM);
                break;
            case R.id.summer_time_to_layout:
                view.toggleTab(context, TAB_TO);
                break;
        }
    }
}
