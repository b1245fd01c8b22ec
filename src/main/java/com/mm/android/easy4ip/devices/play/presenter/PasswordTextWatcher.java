/*
 * Serves the password dialog in two roles: as a TextWatcher it shows the clear button only while
 * the field has text, and as the verify listener it passes the state and both verifier strings to
 * the dialog unchanged.
 */
package com.mm.android.easy4ip.devices.play.presenter;

import android.text.Editable;
import android.text.TextWatcher;

import com.mm.android.easy4ip.devices.play.view.PasswordDialogView;
import com.mm.android.logic.buss.verify.VerifyPasswordTask;

/** Watches the password field (clear button shown while there is text) and hands verify results to the dialog. */
public class PasswordTextWatcher implements TextWatcher, VerifyPasswordTask.OnVerifyListener {
    private final PasswordDialogView view;

    public PasswordTextWatcher(PasswordDialogView view) {
        this.view = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit, so emptying the field in any way hides the button.
        view.setClearButtonVisible(s.length() > 0);
    }

    @Override
    public void onVerifyResult(int state, String cloudVideoVerifier, String deviceVerifier) {
        view.onVerifyResult(state, cloudVideoVerifier, deviceVerifier);
    }
}
