/*
 * Declares the calls for typing and saving a Wi-Fi password: save button state, toasts, messages,
 * progress, success with the password, and reading the input.
 */
package com.mm.android.easy4ip.devices.setting.view.contract;

/** The Wi-Fi password screen as WifiConfigPresenter drives it. */
public interface WifiConfigView {
    void setSaveEnabled(boolean enabled);

    void showToast(String toast);

    void showMessage(String message, int duration);

    void showProgress(String info);

    void onConfigSuccess(String password);

    void close();

    String getPassword();

    void hideProgress();
}
