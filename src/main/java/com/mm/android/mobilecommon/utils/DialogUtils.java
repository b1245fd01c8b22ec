/*
 * Builds and shows ready-made dialogs. The one here asks before the app uses mobile data, with a
 * cancel button and a continue button. It returns the shown dialog, or null when the activity
 * cannot show one.
 */
package com.mm.android.mobilecommon.utils;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.mm.android.mobilecommon.dialog.CommonDialog;
import com.mm.android.qcw1000.R;

/** Ready-made dialogs. */
public class DialogUtils {
    /** Asks before using mobile data; continueListener runs on "continue", dismissListener when it closes. */
    public static CommonDialog showMobileNetworkDialog(FragmentActivity activity,
            DialogInterface.OnDismissListener dismissListener, CommonDialog.DialogButtonListener continueListener) {
        // A finishing or null activity gets no dialog, so callers must handle a null return.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        CommonDialog dialog = new CommonDialog.CommonDialogBuilder(activity)
                .setTitle(R.string.mobilecommon_mobile_network_title)
                .setMessage(R.string.mobilecommon_mobile_network_message)
                .setNegativeButton(R.string.mobile_common_cancel, null)
                .setPositiveButton(R.string.mobilecommon_continue, continueListener)
                .create();
        // The dismiss listener is set before show, so it also covers closing by the cancel button.
        dialog.setOnDismissListener(dismissListener);
        // The tag names this dialog in the activity's support fragment manager.
        dialog.show(activity.getSupportFragmentManager(), "MobileNetworkDialog");
        return dialog;
    }
}
