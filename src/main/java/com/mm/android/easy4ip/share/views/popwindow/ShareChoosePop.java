package com.mm.android.easy4ip.share.views.popwindow;

import android.content.Context;

import com.mm.android.easy4ip.share.AppConstant;
import com.mm.android.qcw1000.R;

/** Picks where a live share link goes: Facebook or the clipboard. */
public class ShareChoosePop extends ChoicePop {
    ShareChoosePop(Context context, DevCodePopup.OnPopChoiceListener listener) {
        super(context, AppConstant.PopWindowType.ShareChooseAppPop, listener);
        addChoice(R.string.play_share_facebook, DevCodePopup.CHOICE_FACEBOOK);
        addChoice(R.string.play_share_copy, DevCodePopup.CHOICE_COPY);
    }
}
