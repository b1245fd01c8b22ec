/*
 * Fetches the accounts a device is shared with from DeviceManager, stores them through
 * ConfigDbManager and shows them. The title's right button or the add button opens
 * ShareAccountActivity with the serial as "devSN", and onResume reloads the list. Cancelling takes
 * two steps: onCancel keeps the account in pending and asks the view to confirm, then the dialog's
 * click asks DeviceManager to unshare it. onShareDeviceResult reports the outcome and reloads on
 * success. After release the view is null and async results are dropped.
 */
package com.mm.android.easy4ip.devices.setting.presenter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.mm.android.common.baseclass.ResultCallback;
import com.mm.android.common.customview.DialogUtils;
import com.mm.android.easy4ip.devices.setting.adapter.SharedAccountAdapter;
import com.mm.android.easy4ip.devices.setting.view.ShareAccountActivity;
import com.mm.android.easy4ip.devices.setting.view.iview.IShareListView;
import com.mm.android.logic.buss.device.DeviceManager;
import com.mm.android.logic.buss.device.DeviceOperationManager;
import com.mm.android.logic.buss.device.ShareDeviceTask;
import com.mm.android.logic.db.ConfigDbManager;
import com.mm.android.logic.db.SharedAccount;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.qcw1000.R;

import java.util.List;

/** Loads the accounts a device is shared with, opens sharing to a new one, and cancels a share after a confirm. */
public class ShareListPresenter implements View.OnClickListener, CommonTitle.TitleClickListener,
        SharedAccountAdapter.AccountCancelListener, DialogUtils.CustomViewListener, ShareDeviceTask.OnShareDeviceListener {
    private final Context context;
    /**
     * Not final, because release sets it to null and the async callbacks check for that before
     * touching the view.
     */
    private IShareListView view;
    private final String devSn;
    /**
     * The account picked for cancelling; onCancel sets it and the confirm dialog's click reads it,
     * so that dialog has to come from onCancel.
     */
    private SharedAccount pending;

    public ShareListPresenter(Context context, IShareListView view, String devSn) {
        this.context = context;
        this.view = view;
        this.devSn = devSn;
    }

    public void initData() {
        DeviceManager.getInstance().getSharedAccounts(devSn, new ResultCallback<List<SharedAccount>>() {
            @Override
            public void onResult(List<SharedAccount> shares) {
                if (view == null) {
                    return;
                }
                // A null list means the query failed, so nothing is stored and an error is shown.
                if (shares == null) {
                    view.showError(context.getString(R.string.common_msg_get_cfg_failed));
                    return;
                }
                ConfigDbManager.getInstance().saveSharedAccounts(devSn, shares);
                view.showShares(shares);
            }
        });
    }

    public void onResume() {
        initData();
    }

    public void release() {
        view = null;
    }

    /** The add button. */
    @Override
    public void onClick(View v) {
        openAddShare();
    }

    @Override
    public void onTitleClick(int position) {
        if (position == CommonTitle.LEFT) {
            view.closePage();
        } else if (position == CommonTitle.RIGHT) {
            openAddShare();
        }
    }

    private void openAddShare() {
        context.startActivity(new Intent(context, ShareAccountActivity.class).putExtra("devSN", devSn));
    }

    @Override
    public void onCancel(SharedAccount sharedAccount) {
        pending = sharedAccount;
        view.showDeleteConfirm(context.getString(R.string.device_settings_share_cancel_confirm, sharedAccount.getToAccount()));
    }

    /** The cancel confirm's button. */
    @Override
    public void onClick(DialogUtils dialog, int which) {
        // Unsharing is shareDevice with false, and its result comes back to onShareDeviceResult
        // through this presenter.
        DeviceManager.getInstance().shareDevice(false, devSn, pending.getToAccount(), this);
    }

    @Override
    public void onShareDeviceResult(int errorId) {
        if (view == null) {
            return;
        }
        view.hideWaitDialog();
        if (errorId == DeviceOperationManager.SUCCESS) {
            view.showMessage(context.getString(R.string.device_settings_share_cancel_success));
            // After a successful cancel the list is fetched again instead of being edited locally.
            initData();
        } else {
            view.showMessageWithType(context.getString(R.string.device_settings_share_cancel_failed), errorId);
        }
    }
}
