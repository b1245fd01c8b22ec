/*
 * Lets the host BaseActivity track its attached dialogs: the fragment adds itself to the host's
 * list when attached and removes itself when detached. A listener set by callers runs after the
 * standard dismiss handling.
 */
package com.mm.android.mobilecommon.base;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

/**
 * Dialog fragment that its host {@link BaseActivity} keeps in {@link BaseActivity#getDialogs()}
 * while attached; an optional listener hears when it is dismissed.
 */
public class BaseDialog extends DialogFragment {
    private DialogInterface.OnDismissListener dismissListener;

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only BaseActivity hosts are tracked; other hosts get no entry.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).getDialogs().add(this);
        }
    }

    @Override
    public void onDetach() {
        // Removal happens before super.onDetach, while getActivity still returns the host.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).getDialogs().remove(this);
        }
        super.onDetach();
    }
}
