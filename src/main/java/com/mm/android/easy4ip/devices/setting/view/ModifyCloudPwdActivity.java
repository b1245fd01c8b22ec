/*
 * Provides a screen for changing the cloud storage password of the device whose serial arrives as
 * the "devSN" extra. The Save button in the title bar is enabled only while all three password
 * fields hold text, and each field's watcher re-checks this after every edit. Title bar clicks go
 * to the presenter, which calls back onSaveClick or showExitDialog. onSaveClick validates the new
 * and confirm fields, shows a blocking progress dialog and hands the serial and the two passwords
 * to the presenter. The outcome comes back through onModifyResult, which closes the dialog and
 * shows a toast.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseTitleActivity;
import com.mm.android.common.title.CommonTitle;
import com.mm.android.common.utils.PasswordHelper;
import com.mm.android.easy4ip.devices.setting.presenter.ModifyCloudPwdPresenter;
import com.mm.android.easy4ip.devices.setting.view.contract.ModifyCloudPwdView;
import com.mm.android.qcw1000.R;
import com.mm.easy4ip.dhcommonlib.widget.PasswordEditText;

public class ModifyCloudPwdActivity extends BaseTitleActivity implements ModifyCloudPwdView
{
    @BindView(id = R.id.cloud_storage_title)
    private CommonTitle titleBar;
    @BindView(id = R.id.cloud_storage_old_password)
    private PasswordEditText oldPassword;
    @BindView(id = R.id.new_password)
    private PasswordEditText newPassword;
    @BindView(id = R.id.confirm_password)
    private PasswordEditText confirmPassword;

    /**
     * Created in initData and registered in initViews as both title bar listeners, so it must
     * exist before initViews runs.
     */
    private ModifyCloudPwdPresenter presenter;

    private String devSN;
    /**
     * Filled by validateInput as a side effect, and read by onSaveClick right after it, so these
     * values are only current during a save.
     */
    private String oldPwd;
    private String newPwd;

    /**
     * Must run before initViews, because initViews passes the presenter to the title bar;
     * reversing the order would register null listeners.
     */
    private void initData()
    {
        presenter = new ModifyCloudPwdPresenter(this);
        devSN = getIntent().getStringExtra("devSN");
    }

    private void initViews()
    {
        titleBar.setRightIcon(R.drawable.common_nav_save_n);
        titleBar.setRightListener(presenter);
        titleBar.setLeftListener(presenter);
        // Save starts disabled because all fields are empty at this point; the watchers below
        // enable it later.
        titleBar.setRightEnable(false);

        // Only afterTextChanged is used, so the button state is computed from the text as it
        // stands after each edit.
        oldPassword.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                updateSaveButton();
            }
        });

        newPassword.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                updateSaveButton();
            }
        });

        confirmPassword.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                updateSaveButton();
            }
        });
    }

    /**
     * Only the new and confirm passwords are checked, through PasswordHelper; the old password is
     * just trimmed and stored. Example: new "abc1" with confirm "abc2" gives 60001, which shows
     * the mismatch toast and returns false. Codes not listed in the switch fall to default and
     * pass.
     */
    private boolean validateInput()
    {
        boolean isOK = false;
        oldPwd = oldPassword.getText().toString().trim();
        newPwd = newPassword.getText().toString().trim();
        String confirmPwd = confirmPassword.getText().toString().trim();

        // 60000 校验通过，60001 两次输入不一致，60002/60003 长度不符
        switch (PasswordHelper.checkPassword(newPwd, confirmPwd)) {
            case 60000:
                isOK = true;
                break;
            case 60001:
                this.showToast(getString(R.string.device_settings_cloud_pwd_modify_dif_pwd));
                break;
            case 60002:
            case 60003:
                this.showToast(getString(R.string.device_modify_password_rule_length));
                break;
            default:
                isOK = true;
                break;
        }

        return isOK;
    }

    /**
     * The locals shadow the fields of the same names, so this check never touches the values a
     * save will send. Example: an old password of "  " trims to "" and keeps Save disabled.
     */
    private void updateSaveButton()
    {
        String oldPwd = oldPassword.getText().toString().trim();
        String newPwd = newPassword.getText().toString().trim();
        String confirmPwd = confirmPassword.getText().toString().trim();

        if ((oldPwd.length() != 0) && (newPwd.length() != 0) && (confirmPwd.length() != 0))
        {
            titleBar.setRightEnable(true);
        }
        else
        {
            titleBar.setRightEnable(false);
        }
    }

    /**
     * 20000 shows the success toast and closes the page. 40001 and 40002 show their own messages,
     * and any other code shows the generic failure. On any non-20000 result the page stays open so
     * the user can edit and save again.
     */
    @Override
    public void onModifyResult(int result)
    {
        dismissProgressDialog();
        if (result == 20000)
        {
            this.showToastRes(R.string.common_pwd_modify_success);
            this.finish();
        }
        else if (result == 40001)
        {
            this.showToastRes(R.string.device_settings_no_cloud_storage);
        }
        else if (result == 40002)
        {
            this.showToastRes(R.string.device_settings_cloud_oldpwd_error);
        }
        else
        {
            this.showToastRes(R.string.common_pwd_mofify_failed);
        }
    }

    @Override
    public void showExitDialog()
    {
        SaveConfirmDialog dialog = new SaveConfirmDialog();
        // The dialog is shown with an empty tag.
        dialog.show(this.getFragmentManager(), "");
    }

    /**
     * Invoked by the presenter when Save is tapped. The non-cancelable progress dialog stays up
     * until onModifyResult dismisses it.
     */
    @Override
    public void onSaveClick()
    {
        if(this.validateInput())
        {
            showProgressDialog(R.string.common_msg_wait, false);
            presenter.modifyCloudPassword(devSN, oldPwd, newPwd);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The content view is set before super.onCreate, so the layout already exists when the
        // base class runs.
        setContentView(R.layout.device_settings_modify_cloud_pwd);
        super.onCreate(savedInstanceState);
        this.initData();
        this.initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key opens the save confirmation dialog instead of leaving. It returns false
        // without calling super, so the default back handling in super.onKeyDown does not run.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            SaveConfirmDialog dialog = new SaveConfirmDialog();
            dialog.show(this.getFragmentManager(), "");
            return false;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }
}
