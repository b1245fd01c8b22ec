package com.mm.android.easy4ip.message.view;

import com.mm.android.logic.db.GeneralAlarmMessage;

/** The daily alarm pager, as AlarmViewPagerPresenter drives it. */
public interface AlarmViewPagerView {
    void closePage();

    void showPlayback(GeneralAlarmMessage alarm);

    /** Shows the selected day (yyyy-MM-dd) afresh: after a date pick or a deletion. */
    void deleteMessage(String date);

    void popPlayback();
}
