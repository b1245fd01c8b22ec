package com.mm.android.easy4ip.devices.setting.view.contract;

/** The device or cloud-storage password screen as ModifyDevPwdPresenter sees it. */
public interface ModifyDevPwdView {
    void showResult(int status, String err);

    void onMessage(String message);

    void showToast(String str);

    void showConfirmDialog(String msg);

    String getOldPwd();

    String getNewPwd();

    String getConfirmPwd();

    void hideLoading();

    void closePage();

    void hideKeyboard();
}
