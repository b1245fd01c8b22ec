/*
 * Runs a screen for sharing a device, identified by serial number, with another account. Typing
 * enables the confirm button only while the account field is non-empty. Title button 2, or the
 * keyboard action with id 2 (IME_ACTION_GO), hides the keyboard, validates the entry and opens a
 * confirmation dialog. The dialog listener's onClick calls DeviceManager.shareDevice with this
 * presenter as listener, and onShareDeviceResult turns the returned code into a message, closing
 * the page on success.
 */
package com.mm.android.easy4ip.devices.setting.presenter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.TextView;

import com.mm.android.common.customview.DialogUtils;
import com.mm.android.common.utils.Analytics;
import com.mm.android.easy4ip.devices.setting.view.contract.ShareAccountView;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.logic.buss.device.DeviceManager;
import com.mm.android.logic.buss.device.ShareDeviceTask;
import com.mm.android.logic.db.ConfigDbManager;
import com.mm.android.logic.db.SharedAccount;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.qcw1000.R;

import java.util.List;

public class ShareAccountPresenter implements TextWatcher, TextView.OnEditorActionListener, DialogUtils.CustomViewListener, ShareDeviceTask.OnShareDeviceListener, CommonTitle.TitleClickListener {
    private Context context;
    private String deviceSn;
    private ShareAccountView view;

    public ShareAccountPresenter(Context context, ShareAccountView view, String deviceSn) {
        this.view = view;
        this.context = context;
        this.deviceSn = deviceSn;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Reads the text from the view instead of from s to decide whether confirm is enabled.
     */
    public void afterTextChanged(Editable s) {
        if (this.view.getShareAccount().length() != 0) {
            this.view.setConfirmEnabled(true);
        } else {
            this.view.setConfirmEnabled(false);
        }
    }

    @Override
    public void onTitleClick(int i) {
        // Index 0 closes the page; index 2 takes the same validate-then-confirm path as the
        // keyboard action.
        switch (i) {
            case 0:
                this.view.closePage();
                return;
            case 2:
                this.view.hideSoftKeyboard();
                if (validateShareAccount()) {
                    this.view.showConfirmDialog(this.context.getString(R.string.device_settings_share_confirm));
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Always returns false, so the action is not reported as consumed and the editor's default
     * handling still runs.
     */
    public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
        if (2 == actionId) {
            this.view.hideSoftKeyboard();
            if (validateShareAccount()) {
                this.view.showConfirmDialog(this.context.getString(R.string.device_settings_share_confirm));
            }
        }
        return false;
    }

    /**
     * Rejects, in this order: an empty account (with no message), the logged-in user's own name
     * compared case-insensitively, a device that already has 6 or more shares, and an account
     * already in the share list. A null list from the database passes. For example, "Bob" against
     * a stored "bob" shows the already-shared toast and returns false.
     */
    private boolean validateShareAccount() {
        boolean isSuc = true;
        String shareAccount = this.view.getShareAccount();
        if (shareAccount.length() == 0) {
            return false;
        }
        if (shareAccount.toLowerCase().equals(AppEnvironment.account().getUserName().toLowerCase())) {
            this.view.showToast(this.context.getString(R.string.device_settings_share_not_to_self));
            return false;
        }
        List<SharedAccount> sharedAccounts = ConfigDbManager.getInstance().getSharedAccounts(this.deviceSn);
        if (sharedAccounts == null) {
            return true;
        }
        // The limit of 6 is checked before duplicates, so at the limit a duplicate account gets
        // the max-shares message instead.
        if (sharedAccounts.size() >= 6) {
            this.view.showToast(this.context.getString(R.string.device_settings_share_max));
            isSuc = false;
        } else {
            for (SharedAccount sharedAccount : sharedAccounts) {
                if (sharedAccount.getToAccount().toLowerCase().equals(shareAccount.toLowerCase())) {
                    this.view.showToast(this.context.getString(R.string.device_settings_shared_account));
                    return false;
                }
            }
        }
        return isSuc;
    }

    @Override
    public void onClick(DialogUtils dialog, int button) {
        this.view.showProgressDialog("");
        DeviceManager.getInstance().shareDevice(true, this.deviceSn, this.view.getShareAccount(), this);
    }

    @Override
    public void onShareDeviceResult(int errorId) {
        this.view.dismissProgressDialog();
        if (errorId == 20000) {
            this.view.showToast(this.context.getString(R.string.device_settings_share_success));
            this.view.closePage();
            Analytics.onEvent(this.context, "devSettingAddSharingUser");
        } else if (errorId == 40207) {
            this.view.showToast(this.context.getString(R.string.device_settings_share_user_not_exist));
        } else if (errorId == 40206) {
            this.view.showToast(this.context.getString(R.string.device_settings_share_max));
        } else {
            this.view.showErrorTip(this.context.getString(R.string.device_settings_share_error), errorId);
        }
    }
}
