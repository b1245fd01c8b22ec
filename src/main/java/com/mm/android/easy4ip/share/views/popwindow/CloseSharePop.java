/*
 * Builds a popup with a single choice row that reports CHOICE_CLOSE with the CloseSharePop type to
 * the listener, then closes.
 */
package com.mm.android.easy4ip.share.views.popwindow;

import android.content.Context;

import com.mm.android.easy4ip.share.AppConstant;
import com.mm.android.qcw1000.R;

/** Asks to stop a live share that runs. */
public class CloseSharePop extends ChoicePop {
    CloseSharePop(Context context, DevCodePopup.OnPopChoiceListener listener) {
        super(context, AppConstant.PopWindowType.CloseSharePop, listener);
        addChoice(R.string.play_share_close, DevCodePopup.CHOICE_CLOSE);
    }
}
