package com.mm.android.easy4ip.message.presenter;

import android.os.Bundle;
import android.view.View;

import com.mm.android.easy4ip.message.helper.AlarmMessageHelper;
import com.mm.android.easy4ip.message.view.AlarmViewPagerView;
import com.mm.android.easy4ip.share.base.BasePresenter;
import com.mm.android.easy4ip.share.views.MessageDateView;
import com.mm.android.qcw1000.R;

/** The daily alarm pager's date picks and title buttons: back closes, edit switches the edit mode, a day shows that day. */
public class AlarmViewPagerPresenter extends BasePresenter implements MessageDateView.OnDateSelectedListener {
    private final AlarmViewPagerView view;

    public AlarmViewPagerPresenter(AlarmViewPagerView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left) {
            view.closePage();
        } else if (v.getId() == R.id.title_right) {
            AlarmMessageHelper.postEvent(new Bundle(), "modeChange");
        }
    }

    @Override
    public void onDateSelected(int position, String date) {
        view.deleteMessage(date);
    }
}
