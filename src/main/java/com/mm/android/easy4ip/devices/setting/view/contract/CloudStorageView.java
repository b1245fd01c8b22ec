package com.mm.android.easy4ip.devices.setting.view.contract;

/** The cloud storage channel list, as CloudStoragePresenter sees it. */
public interface CloudStorageView {
    void showError(int code);

    void close();

    void showWait();

    void dismissWait();

    void refreshList();
}
