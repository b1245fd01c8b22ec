/*
 * Handles taps in a channel list. setChannels and attachView must come first; a tap then writes
 * the channel's id and number into the view before renaming or confirming.
 */
package com.mm.android.easy4ip.devices.setting.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.mm.android.easy4ip.devices.setting.view.contract.ChannelListView;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.logic.db.Channel;

import java.util.List;

/**
 * The channel picker's taps: type 202 renames the tapped channel (the list reloads on return),
 * 203 is view-only, any other type hands the tapped channel back.
 */
public class ChannelListPresenter implements AdapterView.OnItemClickListener {
    private final Context context;
    private final int type;
    private List<Channel> channels;
    private ChannelListView view;

    public ChannelListPresenter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public void setChannels(List<Channel> channels) {
        this.channels = channels;
    }

    public void attachView(ChannelListView view) {
        this.view = view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Taps are ignored for type 203, before setChannels, or past the list's end, such as a
        // footer row at position equal to the size.
        if (type == 203 || channels == null || position >= channels.size()) {
            return;
        }
        Channel channel = channels.get(position);
        view.setChannelId(channel.getId());
        view.setChannelNum(channel.getNum());
        if (type == 202) {
            // The cast requires the context to be an Activity; request code 202 is passed on with
            // the channel's serial, name and number.
            CommonHelper.gotoModifyChannelName((Activity) context, channel.getDeviceSN(), channel.getName(), channel.getNum(), 202);
        } else {
            view.onConfirm();
        }
    }
}
