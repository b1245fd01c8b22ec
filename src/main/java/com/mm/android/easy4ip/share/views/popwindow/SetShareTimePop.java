package com.mm.android.easy4ip.share.views.popwindow;

import android.content.Context;

import com.mm.android.easy4ip.share.AppConstant;
import com.mm.android.logic.db.Channel;
import com.mm.android.qcw1000.R;

/** Picks how long a channel's live video is shared: an hour, a day or seven days (in seconds). */
public class SetShareTimePop extends ChoicePop {
    SetShareTimePop(Context context, Channel channel, DevCodePopup.OnPopChoiceListener listener) {
        super(context, AppConstant.PopWindowType.SetShareTimePop, listener);
        if (channel != null) {
            addRow(channel.getName());
        }
        addChoice(R.string.play_share_time_1h, 3600);
        addChoice(R.string.play_share_time_1d, 86400);
        addChoice(R.string.play_share_time_7d, 7 * 86400);
    }
}
