package com.mm.android.logic.buss.cloud;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.mm.android.common.utils.HashHelper;
import com.mm.android.environment.AppEnvironment;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import java.security.NoSuchAlgorithmException;

/**
 * Checks the key given for a cloud video against the video's verifier (the MD5 of its key; empty for
 * a video kept unencrypted). Code 0 with the key encrypted under the user's key (AES), else 1 with a
 * message; the listener hears it on the main thread.
 */
public class CloudVerifyTask extends AsyncTask<String, Void, Integer> {
    public interface OnVerifyListener {
        void onVerifyResult(int code, String message, String key);
    }

    private final OnVerifyListener listener;
    private final String verifier;
    private final String password;

    public CloudVerifyTask(OnVerifyListener listener, String verifier, String password) {
        this.listener = listener;
        this.verifier = verifier;
        this.password = password == null ? "" : password;
    }

    @Override
    protected Integer doInBackground(String... params) {
        try {
            return TextUtils.isEmpty(verifier) || HashHelper.digest(password).equalsIgnoreCase(verifier) ? 0 : 1;
        } catch (NoSuchAlgorithmException e) {
            return 1;
        }
    }

    @Override
    protected void onPostExecute(Integer code) {
        String key = code == 0 ? Easy4IpComponentApi.instance().AesEncrypt256(AppEnvironment.account().getSecretKey(), password) : null;
        listener.onVerifyResult(code, code == 0 ? "" : "wrong video password", key);
    }
}
