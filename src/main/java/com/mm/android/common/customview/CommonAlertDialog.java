package com.mm.android.common.customview;

import android.content.Context;

/** The confirm dialog of {@code BaseTitleActivity.showAlertDialog}, whose listener gets this dialog. */
public class CommonAlertDialog extends DialogUtils {

    /** Called when the confirm (right) button is clicked. */
    public interface OnClickListener {
        void onClick(CommonAlertDialog dialog, int which);
    }

    public CommonAlertDialog(Context context) {
        super(context, 0);
    }
}
