/*
 * Lists the link as a plain row above one copy choice, which copies the link before the listener
 * hears CHOICE_COPY.
 */
package com.mm.android.easy4ip.share.views.popwindow;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.mm.android.easy4ip.share.AppConstant;
import com.mm.android.qcw1000.R;

/** Shows a live share link; "copy" puts it on the clipboard. */
public class CopyShareLinkPop extends ChoicePop {
    private final String link;

    CopyShareLinkPop(Context context, String link, DevCodePopup.OnPopChoiceListener listener) {
        super(context, AppConstant.PopWindowType.CopyShareLinkPop, listener);
        this.link = link;
        addRow(link);
        addChoice(R.string.play_share_copy, DevCodePopup.CHOICE_COPY);
    }

    @Override
    protected void onChoice(long value) {
        // Copy is the only choice here, so the value is not checked.
        ClipboardManager cm = (ClipboardManager) list.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("link", link));
    }
}
