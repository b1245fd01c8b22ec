package com.mm.android.common.baseclass;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mm.android.common.customview.DialogUtils;
import com.mm.android.common.inject.ViewInjector;

/**
 * Base of the app's fragments. Subclasses make their view in {@link #onCreateContentView}, whose
 * annotated views and click methods are then bound ({@link ViewInjector}). Also gives a main-thread
 * handler, toasts, a progress dialog and a confirm dialog.
 */
public class BaseFragment extends Fragment {
    protected final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = onCreateContentView(inflater, container, savedInstanceState);
        ViewInjector.inject(this, view);
        return view;
    }

    /** Makes the fragment's view; the default has none. */
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onDestroyView() {
        dismissProgressDialog();
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    public void showToast(String msg) {
        if (!TextUtils.isEmpty(msg) && getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(int resId) {
        if (getActivity() != null) {
            showToast(getString(resId));
        }
    }

    /** Shows the message followed by the error code in brackets; code 0 shows the message alone. */
    public void showToast(String msg, int errorCode) {
        showToast(errorCode == 0 ? msg : msg + "(" + errorCode + ")");
    }

    public void showToast(int resId, int errorCode) {
        if (getActivity() != null) {
            showToast(getString(resId), errorCode);
        }
    }

    public void showProgressDialog(int resId, boolean cancelable) {
        if (getActivity() != null) {
            showProgressDialog(getString(resId), cancelable);
        }
    }

    public void showProgressDialog(String msg, boolean cancelable) {
        if (getActivity() == null) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** See {@code BaseActivity.showConfirmDialog}. */
    public void showConfirmDialog(Context context, String left, String right, String msg,
                                  DialogUtils.CustomViewListener listener) {
        DialogUtils.showConfirm(context, left, right, msg, listener);
    }
}
