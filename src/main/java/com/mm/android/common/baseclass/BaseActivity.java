package com.mm.android.common.baseclass;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.mm.android.common.customview.DialogUtils;
import com.mm.android.common.inject.ViewInjector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the app's screens. Once the content view is set (the screens do it before
 * super.onCreate) its annotated views and click methods are bound ({@link ViewInjector}); onCreate
 * registers the screen on EventBus for {@link #onMessageEvent}. Also gives toasts, a progress dialog and a confirm dialog.
 */
public class BaseActivity extends FragmentActivity {
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /** Binds the annotated views and click methods each time the content view is set. */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        ViewInjector.inject(this, getWindow().getDecorView());
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        dismissProgressDialog();
        super.onDestroy();
    }

    /** Events posted on EventBus (cover, setting and device changes); screens override it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CoverChangedEvent event) {
    }

    public void showToast(String msg) {
        showToast(msg, false);
    }

    public void showToast(int resId) {
        showToast(getString(resId), false);
    }

    /** Shows the message, for a long time if {@code longTime}. */
    public void showToast(String msg, boolean longTime) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(int resId, boolean longTime) {
        showToast(getString(resId), longTime);
    }

    /** Shows the message followed by the error code in brackets; code 0 shows the message alone. */
    public void showToast(String msg, int errorCode) {
        showToast(errorCode == 0 ? msg : msg + "(" + errorCode + ")", false);
    }

    public void showToast(int resId, int errorCode) {
        showToast(getString(resId), errorCode);
    }

    /** Shows the message of resId with the error code. */
    public void showErrorTip(int resId, int errorCode) {
        showToast(resId, errorCode);
    }

    public void showProgressDialog(String msg, boolean cancelable) {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public void showProgressDialog(int resId, boolean cancelable) {
        showProgressDialog(getString(resId), cancelable);
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Asks to confirm {@code msg} with two buttons; the left one only closes, the right one calls
     * the listener with the dialog and {@link DialogUtils#BUTTON_RIGHT}.
     */
    public void showConfirmDialog(Context context, String left, String right, String msg,
                                  DialogUtils.CustomViewListener listener) {
        DialogUtils.showConfirm(context, left, right, msg, listener);
    }

    /**
     * A save prompt for {@code msg}: both buttons call the listener, the left one (leave without
     * saving) with {@link DialogUtils#BUTTON_LEFT}, the right one (save) with {@link DialogUtils#BUTTON_RIGHT}.
     */
    public void showSaveConfirmDialog(Context context, String left, String right, String msg,
                                      DialogUtils.CustomViewListener listener) {
        new DialogUtils(context, 0).setMessage(msg).setCancelable(true).setNegativeButton(left, listener)
                .setPositiveButton(right, listener).show();
    }
}
