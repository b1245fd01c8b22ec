package com.mm.android.easy4ip.share.views.popwindow;

import android.content.Context;

import com.mm.android.easy4ip.share.AppConstant;
import com.mm.android.qcw1000.R;

/** Picks a new length (in seconds) for a live share that runs, or stops it. */
public class ResetShareTimePop extends ChoicePop {
    ResetShareTimePop(Context context, DevCodePopup.OnPopChoiceListener listener) {
        super(context, AppConstant.PopWindowType.ResetShareTimePop, listener);
        addChoice(R.string.play_share_time_1h, 3600);
        addChoice(R.string.play_share_time_1d, 86400);
        addChoice(R.string.play_share_time_7d, 7 * 86400);
        addChoice(R.string.play_share_close, DevCodePopup.CHOICE_CLOSE);
    }
}
