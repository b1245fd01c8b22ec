/*
 * Checks both typed passwords when save is clicked, then runs the key change off the main thread
 * through ThreadHelper, with a ResultCallback that receives the outcome. The background step sends
 * the key to the device through the component API, turns its reply into a result code and, on
 * 20000, stores the password locally. The callback closes the progress dialog and either finishes
 * or shows the failure with its code.
 */
package com.mm.android.easy4ip.devices.setting.view.encryption;

import android.os.Bundle;
import android.widget.EditText;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.annotation.OnClick;
import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.common.baseclass.ResultCallback;
import com.mm.android.common.utils.ThreadHelper;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.logic.utility.ChannelParser;
import com.mm.android.qcw1000.R;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import rx.Observable;
import rx.Subscriber;

/**
 * Sets the device's video encryption password ("devSN"; IS_SETTING_PASSWORD, IS_UPDATE_PASSWORD or
 * IS_FORGET_PASSWORD all end in a new password): typed twice, 6 characters (the length the key
 * dialogs take, AppProvider.isLongPasswordMode() being false), then set as the device's record
 * key and kept with the device; RESULT_OK when set.
 */
public class EncryptionPasswordActivity extends BaseActivity {
    @BindView(id = R.id.encryption_password_new)
    private EditText newEdit;
    @BindView(id = R.id.encryption_password_again)
    private EditText againEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_encryption_password);
        super.onCreate(savedInstanceState);
    }

    @OnClick(id = R.id.encryption_password_save)
    private void onSaveClick() {
        final String sn = getIntent().getStringExtra("devSN");
        final String password = newEdit.getText().toString();
        // The length is checked before the match, so a short entry gets the rule message even when
        // the two fields differ.
        if (password.length() != 6) {
            showToast(R.string.dev_encryption_password_rule);
            return;
        }
        if (!password.equals(againEdit.getText().toString())) {
            showToast(R.string.device_settings_cloud_pwd_modify_dif_pwd);
            return;
        }
        showProgressDialog(R.string.common_msg_wait, false);
        ThreadHelper.execute(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer code) {
                dismissProgressDialog();
                if (code == 20000) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showToast(R.string.common_msg_save_cfg_failed, code);
                }
            }
        }, new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // parseResultCode turns the device call's raw reply into the numeric code the
                // callback tests, with 20000 for success.
                int code = ChannelParser.parseResultCode(Easy4IpComponentApi.instance().SetRecordCryptKey(sn, password));
                // The local record changes only after the device accepted the key, so a failed
                // call leaves the stored password as it was.
                if (code == 20000) {
                    DeviceManager.getInstance().updateEncryptInfo(password, 1, sn);
                }
                // One value is emitted per save; onResult handles it on the callback side.
                subscriber.onNext(code);
            }
        });
    }
}
