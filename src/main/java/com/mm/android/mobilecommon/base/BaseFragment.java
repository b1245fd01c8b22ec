package com.mm.android.mobilecommon.base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.mm.android.playmodule.presenter.PresenterBase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * Base of the module fragments: toasts, a progress dialog, the back-key hook, and EventBus
 * registration for subclasses that declare @Subscribe methods.
 */
public class BaseFragment extends Fragment {
    private Dialog progressDialog;
    private Toast toast;
    private PresenterBase boundPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (EventBusException e) {
            // no @Subscribe methods in this fragment
        }
    }

    @Override
    public void onDestroy() {
        if (boundPresenter != null) {
            boundPresenter.onDestroy();
        }
        dismissProgressDialog();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** Ties a part of the screen to this fragment: it is told when the fragment is destroyed. */
    public void bindPresenter(PresenterBase presenter) {
        boundPresenter = presenter;
    }

    /** Called by the host on the back key; true when the fragment consumed it. */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        onVisibilityChanged(isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onVisibilityChanged(!hidden);
    }

    /** Called when the fragment is shown or hidden as a page or by a transaction. */
    public void onVisibilityChanged(boolean isVisibleToUser) {
    }

    /** Shows or hides the system status bar of the host window. */
    protected void setStatusBarEnabled(boolean enabled) {
        if (getActivity() == null) {
            return;
        }
        Window window = getActivity().getWindow();
        if (enabled) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    protected void showToast(int resId) {
        if (getActivity() != null) {
            showToastMessage(getString(resId));
        }
    }

    public void showToastMessage(String msg) {
        showToastWithIcon(msg, 0);
    }

    /** Shows msg in a short toast; the icon is not drawn by this base. */
    protected void showToastWithIcon(String msg, int iconRes) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /** Shows a modal dialog with the given layout until {@link #dismissProgressDialog()}. */
    public void showProgressDialog(int layoutId) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new Dialog(getActivity());
            progressDialog.setContentView(layoutId);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /** Whether the back key closes the progress dialog. */
    public void setLoadingCancelable(boolean cancelable) {
        if (progressDialog != null) {
            progressDialog.setCancelable(cancelable);
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
