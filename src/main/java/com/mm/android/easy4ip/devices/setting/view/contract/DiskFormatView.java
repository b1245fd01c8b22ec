package com.mm.android.easy4ip.devices.setting.view.contract;

/** The password check before formatting a device's storage, as DiskFormatPresenter sees it. */
public interface DiskFormatView {
    void setTitle(String deviceName);

    void showTip(String msg);

    void close();

    void hideProgress();

    void showProgress(String msg);

    String getInputPassword();
}
