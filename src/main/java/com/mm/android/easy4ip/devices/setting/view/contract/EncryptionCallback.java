package com.mm.android.easy4ip.devices.setting.view.contract;

/** The video-encryption page, as DevicePasswordPresenter sees it. */
public interface EncryptionCallback {
    void onModifyPassword();

    void onForgetPassword();

    /** on: the user asks to turn encryption on (else off). */
    void onEncryptionToggle(boolean on);

    void showMessage(int messageId);

    void finishPage();
}
