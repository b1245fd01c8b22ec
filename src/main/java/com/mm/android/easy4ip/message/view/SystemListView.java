package com.mm.android.easy4ip.message.view;

import com.mm.android.logic.db.SystemMessage;

import java.util.List;

/** The system or advertisement notice list screen, as its presenter drives it. */
public interface SystemListView {
    void showMessages(List<SystemMessage> list);

    void showError(String title, int istoken);

    void closePage();

    void showLoading();

    void showContent();

    void showEmpty();
}
