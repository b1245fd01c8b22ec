/*
 * Asks for the password of one Wi-Fi network chosen on the list screen and passes the network to a
 * WifiConfigPresenter, which handles the title's back and save clicks. The save icon is enabled
 * only while the password field is non-empty. On success the password is returned under
 * "ssidPassword" with RESULT_OK, which DevWifiListActivity reads, and the screen closes.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.common.utils.Analytics;
import com.mm.android.common.title.CommonTitle;
import com.mm.android.easy4ip.devices.setting.presenter.WifiConfigPresenter;
import com.mm.android.easy4ip.devices.setting.view.contract.WifiConfigView;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.WlanInfo;
import com.mm.android.qcw1000.R;
import com.mm.easy4ip.dhcommonlib.widget.PasswordEditText;

/**
 * 配置wifi的页面
 */
public class DevWifiPwdActivity extends BaseActivity implements WifiConfigView {
    @BindView(id = R.id.device_settings_wifi_pwd)
    private PasswordEditText pwdInput;
    @BindView(id = R.id.device_settings_wifi_pwd_title)
    private CommonTitle titleBar;


    private void initView() {
        Bundle extras = getIntent().getExtras();

        // The device and network come from the Serializable extras set by the list screen; the
        // presenter is kept only as the title's click listener.
        WifiConfigPresenter presenter = new WifiConfigPresenter(this, this,
                (Device)extras.getSerializable("device"),
                (WlanInfo)extras.getSerializable("wlanInfo")
                );
        titleBar.setLeftListener(presenter);
        titleBar.setRightListener(presenter);
        titleBar.setRightIcon(R.drawable.common_save_selector);

        WlanInfo wlanInfo = (WlanInfo)extras.getSerializable("wlanInfo");
        if (wlanInfo != null) {
            // Prefills any password already stored with the network.
            pwdInput.setText(wlanInfo.getWlanPassword());
        }
        // Save starts enabled only when a password was prefilled, and the cursor is then placed at
        // its end.
        if (pwdInput.getText().toString().length() > 0) {
            setSaveEnabled(true);
            pwdInput.setSelection(pwdInput.getText().toString().length());
        } else {
            setSaveEnabled(false);
        }

        pwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Checked after every edit; for example, deleting the last character disables
                // save.
                if (s.toString().length() > 0) {
                    setSaveEnabled(true);
                }else {
                    setSaveEnabled(false);
                }
            }
        });
    }

    @Override
    public void setSaveEnabled(boolean enabled) {
        titleBar.setRightEnable(enabled);
    }

    @Override
    public void showToast(String toast) {
        super.showToast(toast);
    }

    @Override
    public void showMessage(String message, int duration) {
        showToast(message, duration);
    }

    @Override
    public void showProgress(String info) {
        showProgressDialog(info, false);
    }

    @Override
    public void onConfigSuccess(String password) {
        // The caller picks up the password from this intent under "ssidPassword".
        Intent intent = new Intent();
        intent.putExtra("ssidPassword", password);
        setResult(RESULT_OK, intent);
        close();

        Analytics.onEvent(this,
                "devSettingSaveDevNewWIFI");
    }



    @Override
    public void close() {
        this.finish();
    }

    @Override
    public String getPassword() {
        return pwdInput.getText().toString();
    }

    @Override
    public void hideProgress() {
        this.dismissProgressDialog();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.device_settings_wifi_config_pwd);
        super.onCreate(savedInstanceState);
        initView();
    }
}
