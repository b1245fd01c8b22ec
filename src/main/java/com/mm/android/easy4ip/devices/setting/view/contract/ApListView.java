package com.mm.android.easy4ip.devices.setting.view.contract;

/** A gateway's accessory (AP) list as ApListPresenter drives it. */
public interface ApListView {
    void onItemClick(int position);

    void removeAp(String apSn);

    void onApAction(String operateType, boolean closeAp);

    void closePage();

    void showClearDialog();

    void showEmptyState();
}
