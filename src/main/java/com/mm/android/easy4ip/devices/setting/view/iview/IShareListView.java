package com.mm.android.easy4ip.devices.setting.view.iview;

import com.mm.android.logic.db.SharedAccount;

import java.util.List;

/** The list of accounts a device is shared with, as ShareListPresenter sees it. */
public interface IShareListView {
    void showShares(List<SharedAccount> shares);

    void showMessage(String msg);

    void showMessageWithType(String msg, int msgType);

    void showDeleteConfirm(String msg);

    void showError(String msg);

    void closePage();

    void hideWaitDialog();
}
