package com.mm.android.common.baseclass;

import android.content.Context;

import com.mm.android.common.customview.CommonAlertDialog;
import com.mm.android.common.customview.DialogUtils;

/** Base of the screens with a {@link com.mm.android.common.title.CommonTitle}; adds the alert dialog. */
public class BaseTitleActivity extends BaseActivity {

    /** Asks to confirm {@code msg}; the right button calls the listener, the left one only closes. */
    public void showAlertDialog(Context context, String left, String right, String msg,
                                final CommonAlertDialog.OnClickListener listener) {
        final CommonAlertDialog dialog = new CommonAlertDialog(context);
        dialog.setMessage(msg).setCancelable(true).setNegativeButton(left, null)
                .setPositiveButton(right, new DialogUtils.CustomViewListener() {
                    @Override
                    public void onClick(DialogUtils d, int which) {
                        if (listener != null) {
                            listener.onClick(dialog, which);
                        }
                    }
                }).show();
    }

    public void showToastRes(int resId) {
        showToast(resId);
    }

    /** Shows the progress dialog with the text. */
    public void showLoadingText(String text, boolean cancelable) {
        showProgressDialog(text, cancelable);
    }

    /** Shows the text that goes with a cloud or device error code. */
    public void showErrorTip(int code) {
        showToast(com.mm.android.mobilecommon.error.ErrorMessageUtils.getErrorMessage(code, this), code);
    }

    /** Called when a flow shown in the screen moved on past a page by itself (the add-device skip event); screens that follow the pages override it. */
    public void onTurnPage() {
    }

    /** Tells the screens that list the account's devices that the list changed ("deviceListChanged"). */
    public void refreshData() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new CoverChangedEvent("deviceListChanged"));
    }
}
