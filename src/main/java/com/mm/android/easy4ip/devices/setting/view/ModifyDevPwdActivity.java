/*
 * Changes either the device password (modifyPasswordType 0) or the cloud storage password (any
 * other value) for the device in the "devSN" extra. The presenter is built in initViews and
 * receives the title bar clicks. It reads the fields through getOldPwd, getNewPwd and
 * getConfirmPwd and reports back through showResult, onMessage, hideLoading, closePage and
 * showConfirmDialog. The new and confirm fields each have a strength bar that updates on every
 * edit and is visible only while that field has focus. The presenter is released in onDestroy.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseTitleActivity;
import com.mm.android.common.customview.ClearEditText;
import com.mm.android.common.title.CommonTitle;
import com.mm.android.common.utils.PasswordHelper;
import com.mm.android.easy4ip.devices.setting.presenter.ModifyDevPwdPresenter;
import com.mm.android.easy4ip.devices.setting.view.contract.ModifyDevPwdView;
import com.mm.android.easy4ip.share.views.PasswordInputFilter;
import com.mm.android.qcw1000.R;
import com.mm.easy4ip.dhcommonlib.widget.PasswordEditText;
import com.mm.easy4ip.dhcommonlib.widget.PwdStrengthBar;

public class ModifyDevPwdActivity extends BaseTitleActivity implements
        ModifyDevPwdView {

    private ModifyDevPwdPresenter presenter;
    private int modifyType;
    @BindView(id = R.id.device_password_edit_title)
    private CommonTitle titleBar;
    @BindView(id = R.id.device_password_edit_old)
    private PasswordEditText oldPassword;
    @BindView(id = R.id.device_password_edit_new)
    private PasswordEditText newPassword;
    @BindView(id = R.id.device_password_edit_confirm)
    private PasswordEditText confirmPassword;
    @BindView(id = R.id.device_new_pwd_strength)
    private PwdStrengthBar newStrengthBar;
    @BindView(id = R.id.device_confirm_pwd_strength)
    private PwdStrengthBar confirmStrengthBar;
    @BindView(id = R.id.device_password_save_wrong_layout)
    private LinearLayout wrongLayout;
    @BindView(id = R.id.device_password_save_wrong)
    private TextView wrongText;
    @BindView(id = R.id.device_password_save_result_layout)
    private LinearLayout resultLayout;
    @BindView(id = R.id.device_password_save_result)
    private TextView resultText;
    @BindView(id = R.id.device_password_fail_btn)
    private ImageView failIcon;
    @BindView(id =R.id.device_password_warn_btn)
    private ImageView warnIcon;
    @BindView(id = R.id.cloud_storage_oldpwd_tips)
    private TextView oldPwdTips;
    /**
     * In device password mode this block is hidden and the old-password tip is made invisible.
     */
    @BindView(id = R.id.cloud_storage_warn_text)
    private LinearLayout warnLayout;

    /**
     * Obtained in initViews and used only by hideKeyboard.
     */
    private InputMethodManager inputMethodManager;
    private String devSN;

    /**
     * Expects the intent to carry extras. A missing "modifyPasswordType" reads as 0, which selects
     * device password mode.
     */
    private void initViews() {

        devSN = this.getIntent().getExtras().getString("devSN");
        modifyType = this.getIntent().getExtras().getInt("modifyPasswordType");

        // Built before the title bar listeners are set, so the listeners are not null.
        presenter = new ModifyDevPwdPresenter(this, this, devSN, modifyType);

        titleBar.setRightIcon(R.drawable.common_save_selector);
        titleBar.setRightListener(presenter);
        titleBar.setLeftListener(presenter);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        oldPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveButton();
            }
        });
        newPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveButton();
                // Strength is computed on the untrimmed text, so spaces count toward it.
                int strength = PasswordHelper.getStrength(s.toString());
                newStrengthBar.setStrength(strength);
            }
        });
        confirmPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveButton();
                int strength = PasswordHelper.getStrength(s.toString());
                confirmStrengthBar.setStrength(strength);
            }
        });

        // A strength bar is visible only while its field has focus.
        newPassword.setOnFocusChangeEXListener(new ClearEditText.OnFocusChangeEXListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    newStrengthBar.setVisibility(View.VISIBLE);
                } else {
                    newStrengthBar.setVisibility(View.GONE);
                }
            }
        });

        confirmPassword.setOnFocusChangeEXListener(new ClearEditText.OnFocusChangeEXListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    confirmStrengthBar.setVisibility(View.VISIBLE);
                } else {
                    confirmStrengthBar.setVisibility(View.GONE);
                }
            }
        });

        // The filters run in array order: PasswordInputFilter first, then the 32-character cap.
        // The confirm field gets its own array with the same filters.
        InputFilter[] filter = {new PasswordInputFilter(), new InputFilter.LengthFilter(32)};
        newPassword.setFilters(filter);
        confirmPassword.setFilters(new InputFilter[]{new PasswordInputFilter(), new InputFilter.LengthFilter(32)});
        // 编辑最开始不可以保存
        updateSaveButton();
        // Both bars start hidden because no field has focus yet; the focus listeners reveal them.
        newStrengthBar.setVisibility(View.GONE);
        confirmStrengthBar.setVisibility(View.GONE);

        // 0 表示修改设备密码，其他为云存储密码
        if(modifyType == 0) {


            titleBar.setTitleText(getResources().getString(R.string.device_setting_modify_device_password));
            oldPwdTips.setVisibility(View.INVISIBLE);
            warnLayout.setVisibility(View.GONE);
        }
        else {
            titleBar.setTitleText(getResources().getString(R.string.device_setting_cloud_storage_safe));
            oldPwdTips.setVisibility(View.VISIBLE);
            warnLayout.setVisibility(View.VISIBLE);
            newStrengthBar.setVisibility(View.GONE);
            confirmStrengthBar.setVisibility(View.GONE);
        }
    }

    /**
     * Reads through the getters and trims, so a field with only spaces counts as empty and keeps
     * Save disabled.
     */
    private void updateSaveButton() {
        String old_pwd = this.getOldPwd().trim();
        String new_pwd = this.getNewPwd().trim();
        String confirm_pwd = this.getConfirmPwd().trim();

        if ((old_pwd.length() == 0) || (new_pwd.length() == 0)
                || (confirm_pwd.length() == 0)) {
            titleBar.setRightEnable(false);
        } else {
            titleBar.setRightEnable(true);
        }
    }

    /**
     * Each call first resets the view to the result layout with the warn icon, then the status
     * picks the text. -1 uses err with the fail icon. 0 and 40001 use err with the warn icon.
     * 40002 and the three listed negative codes switch to the wrong-password layout. Any other
     * status shows the fail icon with the code appended; for example err "failed" and status 12
     * give "failed(12)".
     */
    @Override
    public void showResult(int status, String err) {
        wrongLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        failIcon.setVisibility(View.GONE);
        warnIcon.setVisibility(View.VISIBLE);
        switch (status) {
            case -1:
                failIcon.setVisibility(View.VISIBLE);
                warnIcon.setVisibility(View.GONE);
                resultText.setText(err);
                break;
            case 0:
                resultText.setText(err);
                break;
            case -2147483623:
                resultText.setText(R.string.common_msg_no_permission);
                break;
            case -2147483544:
                resultText.setText(R.string.device_settings_modify_dev_pwd_user_logined);
                break;
            case 40001:
                resultText.setText(err);
                break;
            case -2147483548:
            case -2147483531:
            case -2147483498:
            case 40002:
                // INVISIBLE, unlike GONE, keeps the result layout's space so the screen does not
                // shift.
                resultLayout.setVisibility(View.INVISIBLE);
                wrongLayout.setVisibility(View.VISIBLE);
                wrongText.setText(R.string.device_settings_cloud_oldpwd_error);
                break;
            case 60001:
                resultText.setText(R.string.me_myprofile_password_different);
                break;
            case 60002:
            case 60003:
                resultText.setText(R.string.device_modify_password_rule_length);
                break;
            case 60004:
                resultText.setText(R.string.device_modify_password_rule_no_sn);
                break;
            default:
                failIcon.setVisibility(View.VISIBLE);
                warnIcon.setVisibility(View.GONE);
                resultText.setText(err + "(" + status + ")");
                break;
        }
    }

    /**
     * Shows a non-cancelable loading text; the presenter closes it through hideLoading.
     */
    @Override
    public void onMessage(String message) {
        this.showLoadingText(message, false);
    }

    @Override
    public void showToast(String str) {
        super.showToast(str);
    }

    /**
     * The presenter is passed as the dialog's click listener, so it handles the cancel and confirm
     * choices.
     */
    @Override
    public void showConfirmDialog(String msg) {
        showConfirmDialog(this,
                this.getResources().getString(R.string.common_cancel),
                this.getResources().getString(R.string.common_confirm),
                msg, presenter);
    }

    /**
     * The getters return raw text without trimming, unlike updateSaveButton, so the presenter sees
     * any leading or trailing spaces.
     */
    @Override
    public String getOldPwd() {
        return oldPassword.getEditableText().toString();
    }

    @Override
    public String getNewPwd() {
        return newPassword.getEditableText().toString();
    }

    @Override
    public String getConfirmPwd() {
        return confirmPassword.getEditableText().toString();
    }

    @Override
    public void hideLoading() {
        this.dismissProgressDialog();
    }

    @Override
    public void closePage() {
        this.finish();
    }

    /**
     * Hides the keyboard only when some view has focus and is attached to a window, since both are
     * needed to get a window token.
     */
    @Override
    public void hideKeyboard() {
        if (null != getCurrentFocus()
                && getCurrentFocus().getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and initViews runs after it.
        setContentView(R.layout.device_settings_modify_password);
        super.onCreate(savedInstanceState);

        this.initViews();
    }

    @Override
    protected void onDestroy() {
        // The presenter is released after the base class teardown.
        super.onDestroy();
        presenter.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key opens the save confirmation dialog and returns true, which consumes the key
        // so the activity is not closed.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            SaveConfirmDialog dialog = new SaveConfirmDialog();
            dialog.show(this.getFragmentManager(), "");
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }
}
