/*
 * Screen base offering short toasts and one reusable progress dialog. It holds the list of
 * BaseDialog fragments, which those dialogs add to on attach and remove from on detach.
 */
package com.mm.android.mobilecommon.base;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/** Base of the module screens: toasts, a progress dialog and the list of attached {@link BaseDialog}s. */
public class BaseActivity extends FragmentActivity {
    /**
     * Changed only by BaseDialog's onAttach and onDetach; callers read it through getDialogs.
     */
    private final List<BaseDialog> dialogs = new ArrayList<BaseDialog>();
    private Dialog progressDialog;

    public List<BaseDialog> getDialogs() {
        return dialogs;
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /** Shows a modal dialog with the given layout until {@link #dismissProgressDialog()}. */
    public void showProgressDialog(int layoutId) {
        if (isFinishing()) {
            return;
        }
        // The dialog is built once, so its layout is fixed by the first call; a later call with
        // another layoutId shows the first layout again.
        if (progressDialog == null) {
            progressDialog = new Dialog(this);
            progressDialog.setContentView(layoutId);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Closing the dialog before the activity is destroyed keeps its window from outliving the
        // activity.
        dismissProgressDialog();
        super.onDestroy();
    }
}
