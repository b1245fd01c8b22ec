package com.mm.android.easy4ip.devices.play.view;

/** Told how a password dialog ended: ok with the verifiers, or refused/cancelled with nulls. */
public interface PasswordResultListener {
    void onResult(boolean ok, String cloudVideoVerifier, String deviceVerifier);
}
