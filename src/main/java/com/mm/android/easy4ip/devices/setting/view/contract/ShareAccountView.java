package com.mm.android.easy4ip.devices.setting.view.contract;

/** The screen that shares a device with an account, as ShareAccountPresenter sees it. */
public interface ShareAccountView {
    String getShareAccount();

    void setConfirmEnabled(boolean enabled);

    void closePage();

    void hideSoftKeyboard();

    void showConfirmDialog(String msg);

    void showToast(String msg);

    void showProgressDialog(String msg);

    void dismissProgressDialog();

    void showErrorTip(String msg, int code);
}
