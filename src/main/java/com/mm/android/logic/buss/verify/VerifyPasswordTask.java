package com.mm.android.logic.buss.verify;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.mm.android.common.utils.HashHelper;

import java.security.NoSuchAlgorithmException;

/**
 * Checks a typed video password against a cloud video's verifier (the MD5 of its key), off the main
 * thread: state 0 and the verifier with the accepted password when they fit, 1 when they don't.
 */
public class VerifyPasswordTask extends AsyncTask<String, Void, Integer> {
    public interface OnVerifyListener {
        void onVerifyResult(int state, String cloudVideoVerifier, String deviceVerifier);
    }

    private final OnVerifyListener listener;
    private final String verifier;
    private final String password;

    public VerifyPasswordTask(String deviceSn, OnVerifyListener listener, String verifier, String password) {
        this.listener = listener;
        this.verifier = verifier;
        this.password = password;
    }

    @Override
    protected Integer doInBackground(String... params) {
        try {
            return !TextUtils.isEmpty(password) && HashHelper.digest(password).equalsIgnoreCase(verifier) ? 0 : 1;
        } catch (NoSuchAlgorithmException e) {
            return 1;
        }
    }

    @Override
    protected void onPostExecute(Integer state) {
        if (listener != null) {
            listener.onVerifyResult(state, state == 0 ? verifier : null, state == 0 ? password : null);
        }
    }
}
