/*
 * Lists channel names from a presenter as rows, marks the row at the selected index and, on a tap,
 * dismisses itself and passes the row's index to the presenter. It gives ChoicePop no choice
 * listener, so no share callback fires.
 */
package com.mm.android.easy4ip.share.views.popwindow;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mm.android.easy4ip.share.AppConstant;
import com.mm.android.logic.db.Channel;

import java.util.List;

/** The device's channels to preview; the one playing is marked, a tap hands the chosen one to the presenter. */
public class DeviceListPop extends ChoicePop {
    public interface OnChannelListener {
        List<Channel> getPreviewChannels();

        void onChannelSelected(int index);
    }

    /**
     * Read only while setPresenter builds rows, so set it first for the mark to show.
     */
    private int selectedIndex;
    private int count;

    DeviceListPop(Context context) {
        super(context, AppConstant.PopWindowType.DeviceListPop, null);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /** Fills the list from the presenter's channels. */
    public void setPresenter(final OnChannelListener presenter) {
        list.removeAllViews();
        List<Channel> channels = presenter.getPreviewChannels();
        // A null list counts as none, leaving the popup empty and getChannelCount at 0.
        count = channels == null ? 0 : channels.size();
        for (int i = 0; i < count; i++) {
            final int index = i;
            TextView row = addRow(channels.get(i).getName());
            row.setSelected(i == selectedIndex);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    presenter.onChannelSelected(index);
                }
            });
        }
    }

    public int getChannelCount() {
        return count;
    }
}
