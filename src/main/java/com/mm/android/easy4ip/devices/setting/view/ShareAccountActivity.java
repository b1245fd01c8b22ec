/*
 * Hosts the share form: one text field for the account and the title's confirm button. The
 * presenter is wired as title listener, text watcher and editor action listener, so typing, the
 * keyboard's Go key and confirm all reach it. The view methods below only carry out what it
 * decides: enabling confirm, showing dialogs and toasts, and closing.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.easy4ip.devices.setting.presenter.ShareAccountPresenter;
import com.mm.android.easy4ip.devices.setting.view.contract.ShareAccountView;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.qcw1000.R;

/** Shares the device of the "devSN" extra with the account typed in (opened from the share list). */
public class ShareAccountActivity extends BaseActivity implements ShareAccountView {
    @BindView(id = R.id.share_account_title)
    private CommonTitle title;
    @BindView(id = R.id.share_account_edit)
    private EditText accountEdit;
    private ShareAccountPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.device_settings_share_account);
        super.onCreate(savedInstanceState);
        presenter = new ShareAccountPresenter(this, this, getIntent().getStringExtra("devSN"));
        title.initView(R.drawable.common_title_back, R.string.common_confirm, R.string.device_settings_share_add);
        title.setOnTitleClickListener(presenter);
        // Confirm starts disabled; only the presenter, watching the text, turns it on.
        setConfirmEnabled(false);
        accountEdit.addTextChangedListener(presenter);
        accountEdit.setImeOptions(EditorInfo.IME_ACTION_GO);
        accountEdit.setOnEditorActionListener(presenter);
    }

    @Override
    public String getShareAccount() {
        // Spaces around the account are removed, so an input of only spaces reads as empty.
        return accountEdit.getText().toString().trim();
    }

    @Override
    public void setConfirmEnabled(boolean enabled) {
        title.setTitleEnabled(enabled, CommonTitle.RIGHT);
    }

    @Override
    public void closePage() {
        finish();
    }

    @Override
    public void hideSoftKeyboard() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(accountEdit.getWindowToken(), 0);
    }

    @Override
    public void showConfirmDialog(String msg) {
        // The cancel and confirm labels are fixed here, and the presenter gets the button press.
        showConfirmDialog(this, getString(R.string.common_cancel), getString(R.string.common_confirm), msg, presenter);
    }

    @Override
    public void showProgressDialog(String msg) {
        // Passes false as the cancelable flag, so the user can't cancel this progress dialog.
        showProgressDialog(msg, false);
    }

    @Override
    public void showErrorTip(String msg, int code) {
        showToast(msg, code);
    }
}
