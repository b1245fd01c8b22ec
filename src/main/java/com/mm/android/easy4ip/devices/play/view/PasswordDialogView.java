package com.mm.android.easy4ip.devices.play.view;

/** The password dialog as its text watcher and verify task see it. */
public interface PasswordDialogView {
    void clearPassword();

    /** verifyState 0: the password fits the video's verifier. */
    void onVerifyResult(int verifyState, String cloudVideoVerifier, String deviceVerifier);

    void setClearButtonVisible(boolean visible);
}
